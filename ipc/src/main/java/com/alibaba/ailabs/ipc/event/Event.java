/*
 * Carries an event name, plus the package name and pid of whoever published it, between processes
 * as a Parcelable. A new Event has only its name; the package and pid stay null and 0 until the
 * setters stamp them, and writeToParcel sends all three.
 */
package com.alibaba.ailabs.ipc.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named event; the LocalRouter that publishes it stamps it with its package and pid, so the
 * MultiRouter can forward it to the other processes only.
 */
public class Event implements Parcelable {
    private final String name;
    private String packageName;
    private int pid;

    public Event(String name) {
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, package, pid. A change to one
     * of the two methods must be made to the other, or the values come back shifted into the wrong
     * fields.
     */
    protected Event(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        pid = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(packageName);
        out.writeInt(pid);
    }

    /**
     * Parcel uses this on the receiving side to rebuild an Event through the protected Parcel
     * constructor, and to size arrays of events.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", pid=" + pid +
                '}';
    }
}
