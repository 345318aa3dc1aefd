package com.eldaza.apps.data;

import android.content.Context;

import com.bestappsfree.musicringtonesfreedownload.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled ringtones: one per raw sound, in the order of the string-array R.array.ringtones.
 * fileName and locationOriginal are the raw name; nothing is copied to shared storage yet.
 */
public final class RingtoneRepository {
    private final List<Ringtone> ringtones = new ArrayList<>();

    public RingtoneRepository(Context context) {
        for (String rawName : context.getResources().getStringArray(R.array.ringtones)) {
            ringtones.add(new Ringtone(rawName, "", 0, rawName, "", "", "", false, false));
        }
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the bundled list.
     */
    public Ringtone getRingtone(int index) {
        return ringtones.get(index);
    }
}
