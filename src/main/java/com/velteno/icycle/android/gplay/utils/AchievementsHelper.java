package com.velteno.icycle.android.gplay.utils;

import java.lang.reflect.Field;

/**
 * Helper class for Achievements
 */
public class AchievementsHelper {

    /**
     * Reads the static int field named "achievement_<n>" by reflection. It returns -1 on any
     * failure, such as a missing field or a null id.
     */
    public static int getAchievementId(Integer achievementToSubmit, Class<?> clazz) {
        Field field;
        int result = -1;
        try {
            String fieldName = "achievement_" + achievementToSubmit;
            field = clazz.getDeclaredField(fieldName);
            // A static field needs no object. A non-static field throws here and the result stays -1.
            result = field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
