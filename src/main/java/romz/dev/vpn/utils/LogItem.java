/*
 * Parcelable log entry. writeToParcel and CREATOR must handle the fields in the same order: args,
 * message, level ordinal, timestamp, resourceId. getMessage prefers the literal message over
 * resource text.
 */
package romz.dev.vpn.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.vpn.status.LogLevel;

/**
 * One log line: a plain message, or a string resource formatted with args.
 */
public class LogItem implements Parcelable {
    public Object[] args;
    public String message;
    public LogLevel level;
    public long timestamp;
    public int resourceId;

    public static final Parcelable.Creator<LogItem> CREATOR = new Parcelable.Creator<LogItem>() {
        @Override
        public LogItem createFromParcel(Parcel in) {
            LogItem item = new LogItem();
            // The read order must mirror writeToParcel; any mismatch misreads every field after
            // it.
            item.args = in.readArray(LogItem.class.getClassLoader());
            item.message = in.readString();
            // The level travels as its ordinal, so both sides need the same LogLevel constant
            // order. An ordinal that is out of range throws ArrayIndexOutOfBoundsException.
            item.level = LogLevel.values()[in.readInt()];
            item.timestamp = in.readLong();
            item.resourceId = in.readInt();
            return item;
        }

        @Override
        public LogItem[] newArray(int size) {
            return new LogItem[size];
        }
    };

    public LogItem() {
        // Stamped when the item is created; CREATOR then overwrites it with the sender's time.
        timestamp = System.currentTimeMillis();
    }

    public LogItem(LogLevel level, String message) {
        this();
        this.level = level;
        this.message = message;
    }

    public String getMessage(Context context) {
        if (message != null) {
            return message;
        }
        // With args null, the resource string is used as it is. Otherwise the resource is a format
        // string filled in from args.
        return args == null ? context.getString(resourceId) : context.getString(resourceId, args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(args);
        dest.writeString(message);
        // level must be set before parcelling: with no level, this line throws
        // NullPointerException.
        dest.writeInt(level.ordinal());
        dest.writeLong(timestamp);
        dest.writeInt(resourceId);
    }
}
