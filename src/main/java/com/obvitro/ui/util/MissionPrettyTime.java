package com.obvitro.ui.util;

import android.content.res.Resources;

import com.cybetor.obvitro.plus.R;
import com.obvitro.base.App;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Says how long is left until a mission's deadline, in the largest whole unit: "3 days left",
 * "5 hours left", "12 minutes left". Under a minute counts as one minute.
 */
public class MissionPrettyTime {

    public CharSequence format(Date deadline) {
        // A past deadline counts as 0 left, so it reads as one minute.
        long left = Math.max(0, deadline.getTime() - System.currentTimeMillis());
        Resources r = App.the().getResources();

        // Each unit is truncated: 47 hours 59 minutes reads as 1 day.
        long days = TimeUnit.MILLISECONDS.toDays(left);
        if (days > 0) {
            // The count is passed twice, once to pick the plural form and once as the format
            // argument.
            return r.getQuantityString(R.plurals.mission_days_left, (int) days, (int) days);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(left);
        if (hours > 0) {
            return r.getQuantityString(R.plurals.mission_hours_left, (int) hours, (int) hours);
        }
        int minutes = (int) Math.max(1, TimeUnit.MILLISECONDS.toMinutes(left));
        return r.getQuantityString(R.plurals.mission_minutes_left, minutes, minutes);
    }
}
