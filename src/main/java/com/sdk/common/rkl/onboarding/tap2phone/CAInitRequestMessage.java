/*
 * Gson request body whose fields map to the JSON keys in their @SerializedName. The sn, vsn and
 * phone setters turn null into an empty string, and setImeis turns it into a one-element array
 * holding an empty string, so those keys are sent rather than omitted. posPem is stored as given.
 * The schema is set from a Level2 value and kept only as its string.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class CAInitRequestMessage {

    @SerializedName("sn")
    @Expose
    private String sn;

    @SerializedName("vsn")
    @Expose
    private String vsn;


    @SerializedName("schema")
    @Expose
    private String schema;

    @SerializedName("pos-pem")
    @Expose
    private String posPem;

    @SerializedName("imeis")
    @Expose
    private String[] imeis;

    @SerializedName("phone")
    @Expose
    private String phone;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        if( sn == null ) sn = "";
        this.sn = sn;
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        if(vsn==null) vsn = "";
        this.vsn = vsn;
    }

    public String getSchema() {
        return schema;
    }

    /**
     * Reads schema.getValue() at once, so a null argument throws NullPointerException instead of
     * clearing the field.
     */
    public void setSchema( AbstractTap2PhoneOnboarding.Level2 schema ) {
        this.schema = schema.getValue();
    }

    public String getPosPem() {
        return posPem;
    }

    public void setPosPem(String posPem) {
        this.posPem = posPem;
    }

    public String[] getImeis() {
        return imeis;
    }

    public void setImeis(String[] imeis) {
        if( imeis == null ) imeis = new String[]{ "" };
        this.imeis = imeis;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
       if(phone==null) phone = "";
        this.phone = phone;
    }

    /**
     * Arrays.toString renders imeis element by element, or as null when it was never set; the
     * string fields appear as stored.
     */
    @Override
    public String toString() {
        return "CAInitRequestMessage{" +
                "sn='" + sn + '\'' +
                ", vsn='" + vsn + '\'' +
                ", schema='" + schema + '\'' +
                ", posPem='" + posPem + '\'' +
                ", imeis=" + Arrays.toString(imeis) +
                ", phone='" + phone + '\'' +
                '}';
    }
}
