/*
 * Gives a list screen the stored ringtones from the shared ringtone database as LiveData.
 */
package app.ringtone.download;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.eldaza.apps.data.Ringtone;
import com.eldaza.apps.data.RingtoneDao;
import com.eldaza.apps.data.RingtonesDB;

import java.util.List;

public final class RingtoneListViewModel extends AndroidViewModel {

    private RingtonesDB database;

    public RingtoneListViewModel(@NonNull Application application) {
        super(application);

        database = RingtonesDB.Companion.getDatabase(application);
    }

    public LiveData<List<Ringtone>> getAllRingtones() {
        if (database != null) {
            RingtoneDao ringtoneDao = database.ringtoneDao();
            if (ringtoneDao != null) {
                return ringtoneDao.getAll();
            }
        }
        // Returns null when the database or its dao is missing, so callers must check before
        // observing.
        return null;
    }


}
