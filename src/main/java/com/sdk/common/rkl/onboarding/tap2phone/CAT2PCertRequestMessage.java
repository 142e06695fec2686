/*
 * Gson request body with a nonce, schema, CSR, PEM, JWS, token and IMEI list under the JSON keys
 * in @SerializedName. Only setImeis replaces null, with a one-element array holding an empty
 * string. The other string setters store null as given, and Gson's default settings leave null
 * fields out of the JSON. The schema comes from a Level2 value and is kept as its string form.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class CAT2PCertRequestMessage {

    @SerializedName("nonce")
    @Expose
    private String nonce;

    @SerializedName("schema")
    @Expose
    private String schema;

    @SerializedName("csr")
    @Expose
    private String csr;

    @SerializedName("pem")
    @Expose
    private String pem;

    @SerializedName("jws")
    @Expose
    private String jws;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("imeis")
    @Expose
    private String[] imeis;



    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema( AbstractTap2PhoneOnboarding.Level2 schema ) {
        // Calls schema.getValue() immediately, so passing null throws NullPointerException instead
        // of clearing the field.
        this.schema = schema.getValue();
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public String getPem() {
        return pem;
    }

    public void setPem(String pem) {
        this.pem = pem;
    }

    public String getJws() {
        return jws;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String[] getImeis() {
        return imeis;
    }

    public void setImeis( String[] imeis) {
        if( imeis == null ) imeis = new String[]{ "" };
        this.imeis = imeis;
    }

    @Override
    public String toString() {
        // Arrays.toString lists imeis element by element; string fields appear as stored, with
        // null printed as null.
        return "CAT2PCertRequestMessage{" +
                "nonce='" + nonce + '\'' +
                ", schema='" + schema + '\'' +
                ", csr='" + csr + '\'' +
                ", pem='" + pem + '\'' +
                ", jws='" + jws + '\'' +
                ", token='" + token + '\'' +
                ", imeis=" + Arrays.toString(imeis) +
                '}';
    }
}
