/*
 * Holds the metadata of an object (URL, GUID, ffRL, class, version, creator and updater with their
 * timestamps, references, editability and the ffLocalMetaData flag) as a Jackson-mapped bean with
 * value equality. Besides JSON binding, it moves the same fields in and out of a plain Map.
 * addToJsonMap writes them into an object's map, metaDataFromJsonMap reads them back, and
 * removeMetaDataFromJsonMap reads them and then strips the keys so only the object's own fields
 * remain. findRef looks up one of the references by name.
 */
package com.zenlafen.ffef;

import com.zenlafen.ffef.impl.FFRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so payloads with extra
 * fields still parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FFMetaData {

   public static final String KEY_FF_URL = "ffUrl";

   public boolean isEditable() {
      return this.editable;
   }

   /**
    * Bound to the JSON name ffUserCanEdit, and stays false when that property is absent.
    */
   @JsonProperty("ffUserCanEdit")
   private boolean editable = false;

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   /**
    * May be null until set; findRef treats null as an empty list.
    */
   private ArrayList<FFRef> ffRefs;

   public ArrayList<FFRef> getFfRefs() {
      return ffRefs;
   }

   public void setFfRefs(ArrayList<FFRef> ffRefs) {
      this.ffRefs = ffRefs;
   }

   /**
    * A linear scan returns the first reference whose name equals s, or null when the list is null
    * or nothing matches; a null s never matches.
    */
   public FFRef findRef(String s) {
      if (ffRefs != null) {
         for (FFRef nextRef : ffRefs) {
            if (nextRef.getName().equals(s)) {
               return nextRef;
            }
         }
      }
      return null;
   }

   public String getFfUrl() {
        return this.ffUrl;
    }

    public void setFfUrl(String ffUrl) {
        this.ffUrl = ffUrl;
    }

    private String ffUrl;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private String guid;

    public String getFfRl() {
        return this.ffRL;
    }

    public void setFfRl(String ffRL) {
        this.ffRL = ffRL;
    }

    private String ffRL;

    public String getClazz() {
        return this.clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    private String clazz;

    public int getObjVersion() {
        return this.objVersion;
    }

    public void setObjVersion(int objVersion) {
        this.objVersion = objVersion;
    }

    /**
     * Jackson reads and writes this as version, but the Map methods below use the key objVersion.
     */
    @JsonProperty("version")
    private int objVersion;

    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    private String createdBy;

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    private Date createdAt;

    public String getUpdatedBy() {
        return this.updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    private String updatedBy;

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    private Date updatedAt;


    public boolean isFfLocalMetaData() {
        return ffLocalMetaData;
    }

    public void setFfLocalMetaData(boolean ffLocalMetaData) {
        this.ffLocalMetaData = ffLocalMetaData;
    }

    private boolean ffLocalMetaData;

    @Override
    public String toString() {
        return "FFMetaData{" +
                "ffUrl='" + ffUrl + '\'' +
                ", guid='" + guid + '\'' +
                ", ffRL='" + ffRL + '\'' +
                ", clazz='" + clazz + '\'' +
                ", objVersion=" + objVersion +
                ", createdBy='" + createdBy + '\'' +
                ", createdAt=" + createdAt +
                ", updatedBy='" + updatedBy + '\'' +
                ", updatedAt=" + updatedAt +
                ", ffRefs=" + ffRefs +
                ", editable=" + editable +
                ", ffLocalMetaData=" + ffLocalMetaData +
                '}';
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain FFMetaData;
     * reference fields are compared null-safely, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FFMetaData that = (FFMetaData) o;

        if (editable != that.editable) return false;
        if (objVersion != that.objVersion) return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null) return false;
        if (createdBy != null ? !createdBy.equals(that.createdBy) : that.createdBy != null) return false;
        if (ffRefs != null ? !ffRefs.equals(that.ffRefs) : that.ffRefs != null) return false;
        if (ffUrl != null ? !ffUrl.equals(that.ffUrl) : that.ffUrl != null) return false;
        if (guid != null ? !guid.equals(that.guid) : that.guid != null) return false;
        if (ffRL != null ? !ffRL.equals(that.ffRL) : that.ffRL != null) return false;
        if (clazz != null ? !clazz.equals(that.clazz) : that.clazz != null) return false;
        if (updatedAt != null ? !updatedAt.equals(that.updatedAt) : that.updatedAt != null) return false;
        if (updatedBy != null ? !updatedBy.equals(that.updatedBy) : that.updatedBy != null) return false;
        if (ffLocalMetaData != that.ffLocalMetaData) return false;

        return true;
    }

    @Override
    public int hashCode() {

        // Mixes the same twelve fields that equals compares, so equal objects hash alike; nulls
        // and false add 0, so with every field at its default the result is 0.
        int result = 0;

        result = 31 * result + (ffUrl != null ? ffUrl.hashCode() : 0);
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        result = 31 * result + (ffRL != null ? ffRL.hashCode() : 0);
        result = 31 * result + (clazz != null ? clazz.hashCode() : 0);
        result = 31 * result + objVersion;
        result = 31 * result + (createdBy != null ? createdBy.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedBy != null ? updatedBy.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (ffRefs != null ? ffRefs.hashCode() : 0);
        result = 31 * result + (editable ? 1 : 0);
        result = 31 * result + (ffLocalMetaData ? 1 : 0);

        return result;
    }


    /**
     * Puts ten fields into the given map under fixed keys, replacing any existing values. Dates go
     * in as Date objects and nulls as null values; ffRefs and editable are left out, and ffRefs is
     * only printed to standard output.
     */
    public void addToJsonMap(Map map) {
        map.put("objVersion", this.objVersion);

        map.put("createdAt", this.createdAt);
        map.put("createdBy", this.createdBy);
        map.put("ffUrl", this.ffUrl);
        map.put("guid", this.guid);
        map.put("ffRL", this.ffRL);
        map.put("clazz", this.clazz);
        map.put("updatedAt", this.updatedAt);
        map.put("updatedBy", this.updatedBy);
        map.put("ffLocalMetaData", this.ffLocalMetaData);
        System.out.println("addToJsonMap: NOT including ffRefs: " + this.ffRefs);
    }

    /**
     * Builds a new instance from the keys addToJsonMap uses. Absent numeric or boolean keys leave
     * the defaults 0 and false, and absent strings give null. Timestamps must be Numbers of epoch
     * milliseconds, so 1500 becomes new Date(1500L); a value of another type throws
     * ClassCastException.
     */
    public static FFMetaData metaDataFromJsonMap(Map map) {

        FFMetaData ffMetaData = new FFMetaData();

        // The cast to Number accepts both Integer and Long values, either of which a JSON parser
        // may produce.
        Number objVer = (Number) map.get("objVersion");
        if (objVer != null) ffMetaData.setObjVersion(objVer.intValue());

        Number createdAt = (Number) map.get("createdAt");
        if (createdAt != null) ffMetaData.setCreatedAt(new Date(createdAt.longValue()));

        Number updatedAt = (Number) map.get("updatedAt");
        if (updatedAt != null) ffMetaData.setUpdatedAt(new Date(updatedAt.longValue()));

        ffMetaData.setCreatedBy((String) map.get("createdBy"));
        ffMetaData.setFfUrl((String) map.get("ffUrl"));
        ffMetaData.setGuid((String) map.get("guid"));
        ffMetaData.setFfRl((String) map.get("ffRL"));
        ffMetaData.setClazz((String) map.get("clazz"));
        ffMetaData.setUpdatedBy((String) map.get("updatedBy"));
        Boolean localMetaData = (Boolean) map.get("ffLocalMetaData");
        if (localMetaData != null) ffMetaData.setFfLocalMetaData(localMetaData);
        return ffMetaData;
    }

    /**
     * Reads the metadata first and only then deletes its ten keys, so the values are captured
     * before removal; the caller's map is changed in place and keeps all other keys.
     */
    public static FFMetaData removeMetaDataFromJsonMap(Map map) {
        FFMetaData ffMetaData = metaDataFromJsonMap(map);
        map.remove("objVersion");
        map.remove("createdAt");
        map.remove("createdBy");
        map.remove("ffUrl");
        map.remove("guid");
        map.remove("ffRL");
        map.remove("clazz");
        map.remove("updatedAt");
        map.remove("updatedBy");
        map.remove("ffLocalMetaData");
        return ffMetaData;
    }
}
