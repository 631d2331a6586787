/*
 * Gives typed access to the private "LocalInfoPref" SharedPreferences file. Each getter returns a
 * field bound to one key and its default, read when the field is queried. edit() returns an editor
 * whose methods of the same name return chainable fields for the same keys. Writes stay staged on
 * that editor until it is applied. The reader and editor halves must use identical key strings, or
 * a value is written under one key and read from another.
 */
package com.jalralor.snacks.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LocalInfoPref_
    extends SharedPreferencesHelper
{

    /**
     * The file name is fixed, so every instance, whatever context builds it, shares one store, and
     * MODE_PRIVATE limits it to this app.
     */
    public LocalInfoPref_(Context context) {
        super(context.getSharedPreferences("LocalInfoPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the same preferences, and changes staged on it stay
     * invisible to the getters until it is applied.
     */
    public LocalInfoPrefEditor_ edit() {
        return new LocalInfoPrefEditor_(getSharedPreferences());
    }

    /**
     * An absent key reads as 0, as do the other long and int fields except installMessage.
     */
    public LongPrefField deliveryDistrictId() {
        return longField("deliveryDistrictId", 0);
    }

    /**
     * An absent string key reads as the empty string, the same for every string field here.
     */
    public StringPrefField detailedAddress() {
        return stringField("detailedAddress", "");
    }

    public StringPrefField customerName() {
        return stringField("customerName", "");
    }

    public StringPrefField customerPhoneNum() {
        return stringField("customerPhoneNum", "");
    }

    public StringPrefField orderExtraInfo() {
        return stringField("orderExtraInfo", "");
    }

    public StringPrefField sessionId() {
        return stringField("sessionId", "");
    }

    public BooleanPrefField notifyOpen() {
        return booleanField("notifyOpen", false);
    }

    public BooleanPrefField guideShown() {
        return booleanField("guideShown", false);
    }

    public BooleanPrefField placeOrderShown() {
        return booleanField("placeOrderShown", true);
    }

    public LongPrefField closeBannerTime() {
        return longField("closeBannerTime", 0);
    }

    public StringPrefField newMessageId() {
        return stringField("newMessageId", "");
    }

    public IntPrefField installMessage() {
        return intField("installMessage", 1);
    }

    public IntPrefField isOpening() {
        return intField("isOpening", 0);
    }

    public LongPrefField cityId() {
        return longField("cityId", 0);
    }

    public StringPrefField cityName() {
        return stringField("cityName", "");
    }

    public StringPrefField locationCityName() {
        return stringField("locationCityName", "");
    }

    public StringPrefField cityCode() {
        return stringField("cityCode", "");
    }
    
	public StringPrefField expectedTime() {
	      return stringField("expectedTime", "");
	}

    /**
     * The editor fields return this editor type, so several keys can be set in one chain, for
     * example edit().cityId().put(3).cityName().put(name), before applying once.
     */
    public final static class LocalInfoPrefEditor_
        extends EditorHelper<LocalInfoPrefEditor_>
    {

        /**
         * The constructor is package-private, so callers obtain editors only through edit().
         */
        LocalInfoPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor methods carry only the key, because defaults matter only when reading.
         */
        public LongPrefEditorField<LocalInfoPrefEditor_> deliveryDistrictId() {
            return longField("deliveryDistrictId");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> detailedAddress() {
            return stringField("detailedAddress");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> customerName() {
            return stringField("customerName");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> customerPhoneNum() {
            return stringField("customerPhoneNum");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> orderExtraInfo() {
            return stringField("orderExtraInfo");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> sessionId() {
            return stringField("sessionId");
        }

        public BooleanPrefEditorField<LocalInfoPrefEditor_> notifyOpen() {
            return booleanField("notifyOpen");
        }

        public BooleanPrefEditorField<LocalInfoPrefEditor_> guideShown() {
            return booleanField("guideShown");
        }

        public BooleanPrefEditorField<LocalInfoPrefEditor_> placeOrderShown() {
            return booleanField("placeOrderShown");
        }

        public LongPrefEditorField<LocalInfoPrefEditor_> closeBannerTime() {
            return longField("closeBannerTime");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> newMessageId() {
            return stringField("newMessageId");
        }

        public IntPrefEditorField<LocalInfoPrefEditor_> installMessage() {
            return intField("installMessage");
        }
        /**
         * This key must match the getter's intField("isOpening") exactly, or written values would
         * never be read back.
         */
        public IntPrefEditorField<LocalInfoPrefEditor_> isOpening() {
            return intField("isOpening");
        }

        public LongPrefEditorField<LocalInfoPrefEditor_> cityId() {
            return longField("cityId");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> cityName() {
            return stringField("cityName");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> locationCityName() {
            return stringField("locationCityName");
        }

        public StringPrefEditorField<LocalInfoPrefEditor_> cityCode() {
            return stringField("cityCode");
        }

        /**
         * expectedTime is stored as free text, and nothing here checks its format.
         */
        public StringPrefEditorField<LocalInfoPrefEditor_> expectedTime() {
            return stringField("expectedTime");
        }
    }
}
