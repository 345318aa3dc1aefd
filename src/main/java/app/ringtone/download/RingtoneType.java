package app.ringtone.download;

// Decides which shared directory a downloaded ringtone goes to and which of its uri fields gets updated
public enum RingtoneType {
    RINGTONE,
    /** Same as RINGTONE, but for setting it to certain contacts */
    CONTACT_RINGTONE,
    NOTIFICATION,
    ALARM,
    TIMER,
    WIDGET,
    /**
     * Initial value; files go to the ringtones folder and no uri field is set.
     */
    NONE;
}
