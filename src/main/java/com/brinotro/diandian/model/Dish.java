/*
 * Represents one menu item from the Menu table, with its cached icon, its photo path and per-item
 * settings. fromCursor reads a row, writes the icon blob to a cache file through LocalStore and
 * passes the MoreInfo JSON to the constructor. The constructor parses that JSON into a unit and
 * two flags, and derives sort initials from the caption using a pinyin table loaded once per
 * class. Items sort by those initials and compare equal by id alone; toJson writes the settings
 * back in the shape parseSettings reads.
 */
package com.brinotro.diandian.model;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import com.brinotro.diandian.dao.LocalStore;

@SuppressLint("DefaultLocale")
public final class Dish implements Serializable, Cloneable, Comparable {

    public Dish() {
    }

    /**
     * Field initializers run before this body, so unit and the two flags already hold their
     * defaults when parseSettings runs, and they keep them if settings is null or is not valid
     * JSON.
     */
    public Dish(String id, String categoryId, String caption, String summary,
                Double price, File iconFile, File photoFile, Integer version, Integer state, String settings, Integer orderFactor) {
        this.id = id;
        this.categoryId = categoryId;
        this.caption = caption;
        this.initials = toInitials(caption);
        this.summary = summary;
        this.price = price;
        this.iconFile = iconFile;
        this.photoFile = photoFile;
        this.version = version;
        this.state = state;
        this.orderFactor = orderFactor;

        parseSettings(settings);
    }

    /**
     * Returns null for a row whose ID is NULL, so callers must skip nulls, and a NULL Price
     * becomes 0 rather than null. The icon blob is passed to localStore.writeCacheFile under the
     * name from iconFileName; for example, id "a1" with version 3 gives ICON_a1_3.jpg.
     */
    public static Dish fromCursor(LocalStore localStore, Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int categoryIdIdx = cursor.getColumnIndex("CategoryID");
        int captionIdx = cursor.getColumnIndex("Caption");
        int summaryIdx = cursor.getColumnIndex("Summary");
        int priceIdx = cursor.getColumnIndex("Price");
        int iconIdx = cursor.getColumnIndex("Icon");
        int photoFileIdx = cursor.getColumnIndex("PhotoFile");
        int versionIdx = cursor.getColumnIndex("Version");
        int stateIdx = cursor.getColumnIndex("State");
        int settingsIdx = cursor.getColumnIndex("MoreInfo");
        int orderFactorIdx = cursor.getColumnIndex("OrderFactor");

        String id = cursor.isNull(idIdx) ? null : cursor.getString(idIdx);
        if (id == null)
            return null;

        String categoryId = cursor.isNull(categoryIdIdx) ? null : cursor.getString(categoryIdIdx);
        String caption = cursor.isNull(captionIdx) ? null : cursor.getString(captionIdx);
        String summary = cursor.isNull(summaryIdx) ? null : cursor.getString(summaryIdx);
        double price = cursor.isNull(priceIdx) ? 0 : cursor.getDouble(priceIdx);
        Integer version = cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx);
        Integer state = cursor.isNull(stateIdx) ? null : cursor.getInt(stateIdx);
        Integer orderFactor = cursor.isNull(orderFactorIdx) ? null : cursor.getInt(orderFactorIdx);
        String settings = cursor.isNull(settingsIdx) ? null : cursor.getString(settingsIdx);

        File iconFile = cursor.isNull(iconIdx) ? null : localStore.writeCacheFile(
            cursor.getBlob(iconIdx), iconFileName(id, version)
        );
        // PhotoFile stores a path string; only a File wrapper is made here, and the file is
        // neither read nor checked.
        File photoFile = cursor.isNull(photoFileIdx) ? null : new File(cursor.getString(photoFileIdx));

        return new Dish(
            id,
            categoryId,
            caption,
            summary,
            price,
            iconFile,
            photoFile,
            version,
            state,
            settings,
            orderFactor
        );
    }

    // pinyin4j's table: hex code point -> "(reading1,reading2,...)", loaded once.
    private static final Properties PINYIN = new Properties();

    static {
        try {
            // An IOException while loading is only printed; toInitials then finds fewer entries,
            // or none, and keeps the caption's own characters.
            PINYIN.load(Dish.class.getResourceAsStream("/pinyindb/unicode_to_hanyu_pinyin.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Builds the pinyin initials of the caption, used for sorting.
    private static String toInitials(String caption) {
        // A null or empty caption yields "#".
        String initials = "#";
        if (caption != null && caption.length() > 0) {
            StringBuffer sb = new StringBuffer(128);
            for (int i = 0; i < caption.length(); ++i) {
                char c = caption.charAt(i);
                switch (c) {
                    // This character is mapped straight to 'c' instead of being looked up.
                    case '重':
                        sb.append('c');
                        break;
                    default: {
                        // Table entries look like "(reading1,reading2,...)"; "(none0)" means no reading.
                        String record = PINYIN.getProperty(Integer.toHexString(c).toUpperCase());
                        if (record == null || record.equals("(none0)") || !record.startsWith("(") || !record.endsWith(")")) {
                            record = null;
                        }
                        String[] pinyins = record == null ? null
                                : record.substring(record.indexOf("(") + 1, record.lastIndexOf(")")).split(",");
                        if (pinyins != null && pinyins.length > 0) {
                            sb.append(pinyins[0].charAt(0));
                        } else {
                            // Characters without a usable entry are kept as they are.
                            sb.append(c);
                        }
                        break;
                    }
                }
            }
            if (sb.length() > 0) {
                initials = sb.toString();
            }
        }

        return initials;
    }

    public static String iconFileName(String dishId, int version) {
        return String.format("ICON_%s_%d.jpg", dishId, version);
    }

    /**
     * Produces JSON text with the keys Unit, IsCurrentPrices and IsInputAmount; if a put fails,
     * the error is printed and the keys already added are kept.
     */
    private static String buildSettingsJson(String unit, Boolean isCurrentPrices, Boolean isInputAmount) {
        JSONObject settings = new JSONObject();
        try {
            settings.put("Unit", unit);
            settings.put("IsCurrentPrices", isCurrentPrices);
            settings.put("IsInputAmount", isInputAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings.toString();
    }

    public static String photoFileName(String dishId, int version) {
        return String.format("PHOTO_%s_%d.jpg", dishId, version);
    }

    /**
     * Returns true only when all three keys are read. A missing key or a wrong type throws
     * JSONException, which is printed, and values assigned before the failing key stay set; JSON
     * with Unit but no IsCurrentPrices, for example, updates unit and leaves both flags false.
     */
    private boolean parseSettings(String settings) {
        boolean succeed = false;
        if (settings != null) {
            try {
                JSONObject json = new JSONObject(settings);
                this.unit = json.getString("Unit");
                this.currentPrices = json.getBoolean("IsCurrentPrices");
                this.inputAmount = json.getBoolean("IsInputAmount");
                succeed = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return succeed;
    }

    public final String getId() {
        return this.id;
    }

    public final void setState(Integer state) {
        this.state = state;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final String getDisplayCaption() {
        // When currentPrices is set, a parenthesised suffix follows the caption; otherwise the
        // caption is shown unchanged.
        return this.currentPrices ? String.format("%s(时)", caption) : caption;
    }

    @Override
    public final int compareTo(Object another) {
        Dish dish = (Dish) another;
        return initials.compareTo(dish.initials);
    }

    public final String getCaption() {
        return this.caption;
    }

    public final String getSummary() {
        return this.summary;
    }

    private String id;
    private String categoryId;
    private String caption;
    /**
     * Derived from caption once, in the full constructor; there is no caption setter, so it never
     * goes stale.
     */
    private String initials;
    private String summary;
    private Double price;
    private File iconFile;
    private File photoFile;
    private Integer version;
    private Integer orderFactor;
    private Integer state;
    private String unit = "份";
    private Boolean currentPrices = false;
    private Boolean inputAmount = false;

    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof Dish) {
            Dish other = (Dish) o;
            // Identity is the id alone, so two loads of the same row at different versions are
            // equal.
            return this.id.equals(other.id);
        }
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        // By id alone, as equals.
        return this.id != null ? this.id.hashCode() : 0;
    }

    public final Double getPrice() {
        return price;
    }

    public final File getIconFile() {
        return iconFile;
    }

    public final File getPhotoFile() {
        return photoFile;
    }

    public final Integer getVersion() {
        return version;
    }

    public final Integer getOrderFactor() {
        return orderFactor;
    }

    public final Integer getState() {
        return state;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final Boolean getCurrentPrices() {
        return this.currentPrices;
    }

    public final Boolean getInputAmount() {
        return this.inputAmount;
    }

    /**
     * Serializes only the settings, not the whole dish, in the shape the MoreInfo column holds.
     */
    public final String toJson() {
        return buildSettingsJson(this.unit, this.currentPrices, this.inputAmount);
    }
}
