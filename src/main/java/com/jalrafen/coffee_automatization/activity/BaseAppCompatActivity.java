/*
 * Applies the company's theme colors to the window and to many kinds of widgets, and serves as the
 * base activity for the app's screens. Each coloring helper first asks Helper.hasColors(context).
 * Only when that returns true does it read a color from Helper's static fields or parse the action
 * color from CompanyData. Most helpers do nothing otherwise, while the image and button-text
 * helpers fall back to R.color.main. onCreate tints the system bars, overridePendingTransition
 * drops custom transitions on devices whose manufacturer name contains "asus", and
 * retryAskPermission lets the permission dialog request permissions again through this activity.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Common base class for all AppCompat-based Activities.
 * <p>
 * BaseAppCompatActivity implements the IAskPermission interface used by the PermissionDialogFragment
 * fragment to be able to retry app permissions requests.
 * see: IAskPermission, PermissionDialogFragment.
 */
public class BaseAppCompatActivity extends AppCompatActivity implements PermissionDialogFragment.IAskPermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bar colors change only when theme colors are available; otherwise the window keeps the
        // colors from the activity theme.
        if(Helper.hasColors(this)){
            Window window = this.getWindow();
            // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
            // devices skip them instead of failing on a missing method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Helper.statusBarColor);
                window.setNavigationBarColor(Helper.navigationBarColor);
            }
        }
    }

    /**
     * Transition animations are skipped on ASUS devices.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The manufacturer string is lower-cased before the check, so any capitalization matches;
        // on a match super is never called and the requested animations are not applied.
        if (!Build.MANUFACTURER.toLowerCase().contains("asus")) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Sets both the title text and the toolbar background from the theme; toolbar must be
     * non-null, since there is no null check here.
     */
    public static void coloringToolbar(Context context,  Toolbar toolbar){
        if(Helper.hasColors(context)){
            toolbar.setTitleTextColor(Helper.toolbarTextColor);
            toolbar.setBackgroundColor(Helper.toolbarColor);
        }
    }

    /**
     * a backgorund with Theme Base color
     *
     * @param context   context
     * @param view      view where you set background
     */
    public static void coloringViewBackground(Context context, View view){
        // A null view returns at once, before the theme check is made.
        if(view == null) return;
        if(Helper.hasColors(context)){
            view.setBackgroundColor(Helper.baseColor);
        }
    }

    /**
     * the tab layout background with toolbar color
     * */
    public static void coloringTabLayout(Context context, View view){
        if(view == null) return;
        if(Helper.hasColors(context)){
            view.setBackgroundColor(Helper.toolbarColor);
        }
    }

    /**
     * a backgorund with Theme Action color and Shadow
     *
     * @param context   context
     * @param view      view where you set background
     */
    public static void coloringViewBackgroundWithShadow(Context context, View view){
        // Expects the action color as a six-digit #RRGGBB string: #1E88E5 becomes #CC1E88E5, an
        // ARGB value. A value that already carries alpha would give ten hex digits, which
        // Color.parseColor rejects with IllegalArgumentException; view must also be non-null.
        if(Helper.hasColors(context)){
            // Alpha "CC" (80% opacity) + action color without '#'
            view.setBackgroundColor(Color.parseColor("#CC" + CompanyData.getActionColor(context).replace("#", "")));
        }
    }

    public static void coloringTextToBase(Context context, TextView textView){
        if(Helper.hasColors(context)){
            textView.setTextColor(Helper.baseColor);
        }
    }

    public static void coloringText(Context context, TextView textView){
        if(Helper.hasColors(context)){
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    /**
     * text color for error, taking from Theme Error color
     *
     * @param context       context
     * @param textView      TextView where you set color
     */
    public static void coloringTextError(Context context, TextView textView){
        if(Helper.hasColors(context)){
            textView.setTextColor(Helper.errorColor);
        }
    }

    /**
     * error hint color, taking from Theme Error color
     * */
    public static void coloringTextHint(Context context, TextView textView){
        if(Helper.hasColors(context)){
            textView.setHintTextColor(Helper.errorColor);
        }
    }

    public static void coloringTextRadioButton(Context context, RadioButton radioButton){
        if(Helper.hasColors(context)){
            radioButton.setTextColor(Helper.baseTextColor);
        }
    }


    /**
     * AppCompatRadioButton differ from RadioButton
     * */
    public static void coloringRadioButton(Context context, AppCompatRadioButton radioButton){
        if(Helper.hasColors(context)){
            // ColorStateList picks the first state set that matches the button, so unchecked
            // buttons get dark gray and checked ones the company action color.
            CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}},
                    // Последовательность важна
                    new int[]{Color.DKGRAY, Color.parseColor(CompanyData.getActionColor(context))}));
        }
    }

    public static void coloringTextCheckbox(Context context, CheckBox textView){
        if(Helper.hasColors(context)){
            textView.setTextColor(Helper.baseTextColor);
        }
    }
    public static void coloringTextSwitch(Context context, Switch textView){
        if(Helper.hasColors(context)){
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringAdditionalText(Context context, TextView textView){
        if(Helper.hasColors(context)) {
            textView.setTextColor(Helper.additionalTextColor);
        }
    }

    public static void coloringButtonBackground(Context context, AppCompatButton btn) {
        if(Helper.hasColors(context)){
            // Disabled buttons get gray_distance and enabled ones the action color; setting the
            // tint through ViewCompat lets it reach AppCompat buttons on API levels below 21 as
            // well.
            ViewCompat.setBackgroundTintList(btn, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[] {
                            Color.parseColor(context.getString(R.color.gray_distance)), //disabled
                            Color.parseColor(CompanyData.getActionColor(context)) //enabled
                    }
            ));
        }
    }

    /**
     * set color for ImageButton background, default is Theme MAIN color
     *
     * @param context   context
     * @param imgView   ImageButton reference
     */
    public static void coloringImageButtonBackround(Context context, ImageButton imgView){
        // Both branches set a filter, so the button is tinted in every case: the base color with
        // theme colors, the app's main color without.
        if(Helper.hasColors(context)){
            imgView.setColorFilter(Helper.baseColor);
        }
        else{
            imgView.setColorFilter(context.getResources().getColor(R.color.main));
        }
    }

    public static void coloringImageViewBackground(Context context, ImageView drawable){
        if(Helper.hasColors(context)){
            // Unlike the image button helper, this tints with the company action color rather than
            // the base color, with the same fallback to main.
            drawable.setColorFilter( Color.parseColor( CompanyData.getActionColor(context) ) );
        }
        else{
            drawable.setColorFilter(context.getResources().getColor(R.color.main));
        }
    }

    public static void coloringButtonText(Context context, Button btn, boolean markFirst){
        if(Helper.hasColors(context)){
            btn.setTextColor(Helper.baseColor);
        }
        else{
            btn.setTextColor(context.getResources().getColor(R.color.main));
        }

        // Applied last, so when markFirst is true the main color replaces whichever color the
        // branch above set.
        if(markFirst){
            btn.setTextColor(context.getResources().getColor(R.color.main));
        }
    }

    public static void coloringFilterToDrawable(Context context, Drawable ic) {
        if (Helper.hasColors(context)) {
            // SRC_IN keeps the drawable's alpha shape but replaces every visible pixel with the
            // base color, so a multi-colored icon becomes a single color.
            ic.setColorFilter(Helper.baseColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void coloringFloatingActionButton(Context context, FloatingActionButton fab) {
        if (Helper.hasColors(context)){
            // A one-color list gives the button the toolbar color in every state, pressed and
            // disabled included.
            ColorStateList colorStateList = ColorStateList.valueOf(Helper.toolbarColor);
            fab.setBackgroundTintList(colorStateList);
        }
    }

    public static void coloringNavigationViewItems(Context context, NavigationView navigationView) {
        Helper.hasColors(context);
        if (Helper.hasColors(context)) {
            int colorPrimary = Helper.toolbarColor;

            // The checked state must come first: the empty state set matches every item, so placed
            // first it would give checked items the inactive color too.
            int[][] states = new int[][] {
                    new int[] {  android.R.attr.state_checked},
                    new int[] {}
            };

            int[] colors = new int[] {
                    colorPrimary,
                    context.getResources().getColor(R.color.inactive_icon)
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            navigationView.setItemIconTintList(colorStateList);
            // The same list colors icons and labels, so a checked item's icon and text both take
            // the toolbar color.
            navigationView.setItemTextColor(colorStateList);
        }
    }

    public static void coloringProgressBar(Context context, ProgressBar progressBar){
        Helper.hasColors(context);
        if(Helper.hasColors(context)) {
            // Only the indeterminate drawable is tinted, so determinate progress keeps its own
            // look; MULTIPLY blends the base color with the drawable's colors instead of replacing
            // them.
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            progressDrawable.setColorFilter(Helper.baseColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Implementation of the IAskPermission interface method in order to be able to retry app permissions requests.
     * see: PermissionDialogFragment
     * @param aPermissionArray permissions to request
     * @param aRequestCode     request code passed to the permission request
     */
    @Override
    public void retryAskPermission(String[] aPermissionArray, int aRequestCode) {
        // The outcome reaches this activity's onRequestPermissionsResult with the same request
        // code, just as the first request did.
        ActivityCompat.requestPermissions(this, aPermissionArray, aRequestCode);
    }

    public static void coloringPointsLayoutBackground(Context context, View cashbackLayout) {

    }
}
