/*
 * Carries a restaurant's name, info, owner, authorization password and two version numbers.
 * Instances come from the constructors or from fromCursor, which maps the current row of a Cursor
 * by column name. After that, only lastVersion and authPassword can be changed, through their
 * setters; the other fields stay as constructed.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * 餐厅资料 Object
 */
public final class Restaurant implements Serializable {
  
  private String id;
  private String name;
  private String info;
  private String owner;
  private String authPassword;
  private Integer version;
  private Integer lastVersion;

  /**
   * Leaves every field null; the ID-only constructor does the same for all fields except id.
   */
  public Restaurant() {
    super();
  }

  public Restaurant(final String id) {
    super();
    this.id = id;
  }

  public Restaurant(String id, String name, String info, String owner, String authPassword,
      Integer version, Integer lastVersion) {
    super();
    this.id = id;
    this.name = name;
    this.info = info;
    this.owner = owner;
    this.authPassword = authPassword;
    this.version = version;
    this.lastVersion = lastVersion;
  }

  public final String getId() {
    return id;
  }

  /**
   * version has no setter, so after construction only lastVersion can move away from it.
   */
  public final void setLastVersion(Integer lastVersion) {
    this.lastVersion = lastVersion;
  }

  public final void setAuthPassword(String authPassword) {
    this.authPassword = authPassword;
  }

  public final String getName() {
    return name;
  }

  public final String getInfo() {
    return info;
  }

  public final String getOwner() {
    return owner;
  }

  public final String getAuthPassword() {
    return authPassword;
  }

  public final Integer getVersion() {
    return version;
  }

  public final Integer getLastVersion() {
    return lastVersion;
  }
  
  /**
   * Reads the row the cursor currently points to, without moving or closing the cursor. Each
   * column is looked up by name, and a NULL value becomes a null field, so Version and LastVersion
   * stay null instead of becoming numbers.
   */
  public static Restaurant fromCursor(Cursor cur) {
    int idx_ID = cur.getColumnIndex("ID");
    int idx_Name = cur.getColumnIndex("Name");
    int idx_Info = cur.getColumnIndex("Info");
    int idx_Owner = cur.getColumnIndex("Owner");
    int idx_AuthPassword = cur.getColumnIndex("AuthPassword");
    int idx_Version = cur.getColumnIndex("Version");
    int idx_LastVersion = cur.getColumnIndex("LastVersion");
    
    // ID
    String id = cur.isNull(idx_ID) ? null : cur.getString(idx_ID);
    // Name
    String name = cur.isNull(idx_Name) ? null : cur.getString(idx_Name);
    // Info
    String info = cur.isNull(idx_Info) ? null : cur.getString(idx_Info);
    // Owner
    String owner = cur.isNull(idx_Owner) ? null : cur.getString(idx_Owner);
    // AuthPassword
    String authPassword = cur.isNull(idx_AuthPassword) ? null : cur.getString(idx_AuthPassword);
    // Version
    Integer version = cur.isNull(idx_Version) ? null : cur.getInt(idx_Version);
    // LastVersion
    Integer lastVersion = cur.isNull(idx_LastVersion) ? null : cur.getInt(idx_LastVersion);
    
    // The constructor takes version before lastVersion, matching the field order.
    return new Restaurant(id, name, info, owner, authPassword, version, lastVersion);
  }

}
