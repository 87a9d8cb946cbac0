/*
 * Passes small integer choices (shop, order, pager position, category, source fragment) between
 * screens through one private SharedPreferences file. The preferences object is looked up once and
 * kept in a static field. Each setter writes one key and commits it synchronously, so the value is
 * stored when the setter returns.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@Deprecated
public class ActivitiesCommunicationData {

	private static SharedPreferences mSettings;
	private static String ACTIVITIES_COMMUNICATION = "activities_communication.emp";
	private static String SHOP_CHOSEN = "shop_chosen";
	private static String ORDER_CHOSEN = "order_chosen";
	private static String PAGER_CHOSEN = "pager_chosen";
	private static String CATEGORY_CHOSEN = "category_chosen";
	private static String FROM_FRAGMENT = "from_fragment";

	/**
	 * The first caller's context opens the file; later calls reuse the cached object and ignore
	 * their context.
	 */
	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null) {
			mSettings = context.getSharedPreferences(ACTIVITIES_COMMUNICATION,
					Context.MODE_PRIVATE);
		}
		return mSettings;

	}

	/**
	 * Returns a new editor on each call; its changes are saved only when the caller commits or
	 * applies it.
	 */
	public static Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	/**
	 * Each getter returns 0 when its key was never written.
	 */
	public static int getChosenShop(Context context) {
		return getInstance(context).getInt(SHOP_CHOSEN, 0);

	}

	public static void setChosenShop(Context context, int shop_id) {
		Editor ed;
		ed = getEditor(context);
		ed.remove(SHOP_CHOSEN);
		ed.putInt(SHOP_CHOSEN, shop_id);
		ed.commit();

	}
	public static int getChosenOrder(Context context) {
		return getInstance(context).getInt(ORDER_CHOSEN, 0);

	}

	public static void setChosenOrder(Context context, int order_id) {
		Editor ed;
		ed = getEditor(context);
		ed.remove(ORDER_CHOSEN);
		ed.putInt(ORDER_CHOSEN, order_id);
		ed.commit();
	}

	public static int getProductPagerItem(Context context) {
		return getInstance(context).getInt(PAGER_CHOSEN, 0);

	}

	public static void setProductPagerItem(Context context, int itemposition) {
		Editor ed;
		ed = getEditor(context);
		ed.remove(PAGER_CHOSEN);
		ed.putInt(PAGER_CHOSEN, itemposition);
		ed.commit();

	}

	public static int getCategoryChosen(Context context) {
		return getInstance(context).getInt(CATEGORY_CHOSEN, 0);

	}

	public static void setCategoryChosen(Context context, int categorychosen) {
		Editor ed;
		ed = getEditor(context);
		ed.remove(CATEGORY_CHOSEN);
		ed.putInt(CATEGORY_CHOSEN, categorychosen);
		ed.commit();

	}

	public static void setFromFragment(Context context, int fromFragment) {
		Editor ed;
		ed = getEditor(context);
		ed.remove(FROM_FRAGMENT);
		ed.putInt(FROM_FRAGMENT, fromFragment);
		ed.commit();

	}

	public static int getFromFragment(Context context) {
		int fromFragment = getInstance(context).getInt(FROM_FRAGMENT, 0);
		// A stored -1 is reported as 0, the same as an unset value: setFromFragment(ctx, -1)
		// followed by getFromFragment(ctx) gives 0.
		if (fromFragment == -1)
			return 0;
		return fromFragment;
	}


}
