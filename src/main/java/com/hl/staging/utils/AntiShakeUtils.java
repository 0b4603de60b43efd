/*
 * Suppresses repeated clicks on each View by keeping the last accepted click time in the view's
 * tag under R.id.last_click_time. A click within the interval (2000 ms by default) of the last
 * accepted click is reported as invalid.
 */
package com.hl.staging.utils;

import android.view.View;

import com.hl.staging.R;

public class AntiShakeUtils {

	private static final long INTERNAL_TIME = 2000;

	public static boolean isInvalidClick(View target){
		return isInvalidClick(target, INTERNAL_TIME);
	}

	public static boolean isInvalidClick(View target, long internal) {
		boolean flag = false;

		long current = System.currentTimeMillis();
		Object lastClickTime = target.getTag(R.id.last_click_time);

		// The first click on a view is always valid and seeds the stored time.
		if (lastClickTime == null) {
			target.setTag(R.id.last_click_time, current);
		} else {
			// 间隔内的再次点击视为无效, 不刷新上次点击时间
			flag = current - (long)lastClickTime < internal;
			if (!flag){
				target.setTag(R.id.last_click_time, current);
			}
		}
		return flag;
	}

}
