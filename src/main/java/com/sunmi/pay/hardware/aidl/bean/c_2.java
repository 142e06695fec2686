/*
 * A Parcelable value holder with five ints, a boolean and a byte array, each set and read through
 * one-letter accessors. The Parcel constructor, a(Parcel) and writeToParcel all use the same field
 * order a, b, c, d, e, f, g, h. Any new field must be added at the same position in all three, or
 * every later value would be read into the wrong field.
 */
package com.sunmi.pay.hardware.aidl.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class c_2 implements Parcelable {

    private  int a;
    private int b = 0;
    /**
     * The no-arg constructor keeps these starting values (b 0, f 6, g 0, h 60000). Both Parcel
     * readers overwrite them.
     */
    private int f = 6;
    private  int g = 0;
    private  int h = 60000;
    private  boolean c = false;
    private  byte[] d;
    private int e;

    public c_2() {
    }

    protected c_2(Parcel in) {
        a = in.readInt();
        b = in.readInt();
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        c = in.readByte() != 0;
        d = in.createByteArray();
        e = in.readInt();
        f = in.readInt();
        g = in.readInt();
        h = in.readInt();
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<c_2> CREATOR = new Creator<c_2>() {
        @Override
        public c_2 createFromParcel(Parcel in) {
            return new c_2(in);
        }

        @Override
        public c_2[] newArray(int size) {
            return new c_2[size];
        }
    };

    /**
     * Accessor names do not match field names; for example, e() returns a and d(int) sets a. Check
     * the body before using any of them.
     */
    public int e() {
        return a;
    }

    public void d(int value) {
        this.a = value;
    }

    public int f() {
        return b;
    }

    public void e(int value) {
        this.b = value;
    }

    public boolean h() {
        return c;
    }

    public void a(boolean value) {
        this.c = value;
    }

    public byte[] c() {
        return d;
    }

    public void a(byte[] value) {
        this.d = value;
    }

    public int d() {
        return e;
    }

    public void c(int value) {
        this.e = value;
    }

    public int a() {
        return f;
    }

    public void a(int value) {
        this.f = value;
    }

    public int b() {
        return g;
    }

    public void b(int value) {
        this.g = value;
    }

    public int g() {
        return h;
    }

    public void f(int value) {
        this.h = value;
    }

    /**
     * Refills an existing instance from a Parcel in place, in the same order as the Parcel
     * constructor.
     */
    public void a(Parcel in) {
        a = in.readInt();
        b = in.readInt();
        c = in.readByte() != 0;
        d = in.createByteArray();
        e = in.readInt();
        f = in.readInt();
        g = in.readInt();
        h = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b);
        dest.writeByte((byte) (c ? 1 : 0));
        // The array is written with its length, which createByteArray uses to rebuild it on the
        // reading side.
        dest.writeByteArray(d);
        dest.writeInt(e);
        dest.writeInt(f);
        dest.writeInt(g);
        dest.writeInt(h);
    }
}
