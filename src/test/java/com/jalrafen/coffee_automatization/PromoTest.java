package com.jalrafen.coffee_automatization;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.fragment.PresentsFragment;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.fragment.SubscriptionFragment;
import com.jalrafen.coffee_automatization.fragment.NewsAndPromosSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.PromoCodeFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.NewsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoTest extends AppTestBase {
    @After
    public void backToTheBaseCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    /** Starts the app for a company (the seed's "picasso", or one that promo.json lays over it) and waits for the menu. */
    static MainActivity start(String namespace) throws Exception {
        BACKEND.defaultNamespace = namespace;
        startAndAccept();
        MainActivity main = launch(nextStarted());
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        pressOkOnNews(main);
        return main;
    }

    /** The news popups shown at this start, from the stored news and the server's; the user reads each and presses OK. Returns how many there were. */
    static int pressOkOnNews(MainActivity main) {
        awaitAnswers();
        awaitNewsTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof NewsDialogFragment) || ((NewsDialogFragment) f).getDialog() == null || !((NewsDialogFragment) f).getDialog().isShowing()) continue;
            shown++;
            ((NewsDialogFragment) f).getDialog().findViewById(R.id.button).performClick();
            awaitNewsTasks();
        }
        return shown;
    }

    /** Waits for the app's queued AsyncTasks (reading the stored news, counting a shown one) and their results. */
    static void awaitNewsTasks() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        pumpUntil(() -> done.getCount() == 0);
    }

    /** The next activity started, past the location permission requests the app makes on its way. */
    static Intent nextNotAskingPermission() {
        Intent next;
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals((next = nextStarted()).getAction())) ;
        return next;
    }

    static List<String> shown(MainActivity main) {
        return texts(main.getWindow().getDecorView());
    }

    static void enterPromoCode(MainActivity main, String code) {
        pumpUntil(() -> main.findViewById(R.id.promocode) != null);
        ((EditText) main.findViewById(R.id.promocode)).setText(code);
        click(main, R.id.promocode_activate);
    }

    @SuppressWarnings("unchecked")
    static List<?> activatedCodes(String clientId) {
        return ((Map<String, List<?>>) BACKEND.state.get("promo_codes")).getOrDefault(clientId, List.of());
    }

    @Test
    public void promoCodeEnteredIsActivatedAndListed() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_promocode, PromoCodeFragment.class);
        enterPromoCode(main, "WELCOME10");
        pumpUntil(() -> shown(main).contains("10% off the next order"));
        assertTrue(shown(main).contains("WELCOME10"));
        assertEquals("Promo code activated: 10% off the next order", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activatedCodes(UserData.getClientID(main)).size());
    }

    @Test
    public void unknownPromoCodeIsRefused() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_promocode, PromoCodeFragment.class);
        enterPromoCode(main, "NOSUCHCODE");
        pumpUntil(() -> "Unknown promo code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activatedCodes(UserData.getClientID(main)).isEmpty());
        assertTrue(main.findViewById(R.id.promo_title) == null || main.findViewById(R.id.promo_title).getVisibility() != View.VISIBLE);
    }

    @Test
    public void promosAndNewsAreListed() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_actions, NewsAndPromosSlidePagerFragment.class);
        pumpUntil(() -> shown(main).contains("Happy hours"));
        assertTrue(shown(main).contains("Every second coffee half price 8-10 am."));
        pumpUntil(() -> shown(main).contains("New autumn menu"));
    }

    @Test
    public void newsPopupShownAtStartUntilItsRepeatCountIsReached() throws Exception {
        BACKEND.defaultNamespace = "picasso";
        startAndAccept();
        MainActivity main = launch(nextStarted());
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pressOkOnNews(main) > 0);
        assertTrue(NewsDatabase.readAllNews(main).get(0).getShowedTimes() > 0);
        main.finish();
        org.robolectric.Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        MainActivity again = launch(nextNotAskingPermission());
        pumpUntil(() -> texts(again.getWindow().getDecorView()).contains("Pastry"));
        assertEquals(0, pressOkOnNews(again));
    }

    @Test
    public void newsReadAtStartStayReadWhenTheNewsListReloadsThem() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_actions, NewsAndPromosSlidePagerFragment.class);
        pumpUntil(() -> shown(main).contains("New autumn menu"));
        awaitAnswers();
        assertFalse(NewsDatabase.readAllNews(main).isEmpty());
        for (com.jalrafen.coffee_automatization.model.News news : NewsDatabase.readAllNews(main)) assertTrue(news.isShowedInThisSession());
    }

    /** A card bound earlier (the cards job) and the client's name and phone, which paying needs. */
    static void boundCardAndProfile(MainActivity main) {
        PaymentManager.addCard(new Card(UserData.getClientID(main), "4111111111111111", "12/30", "binding-1"), main);
        UserData.setUserName(main, "Ann");
        UserData.setUserPhone(main, "79161234567");
    }

    /** Chooses the first tariff, presses Buy and pays with the bound card; returns the fragment's list. */
    static ListView buyFirstTariff(MainActivity main) {
        openDrawerItem(main, R.id.drawer_item_subscription, SubscriptionFragment.class);
        ListView tariffs = main.findViewById(R.id.tariffsListView);
        pumpUntil(() -> shown(main).contains("Coffee month"));
        tariffs.performItemClick(tariffs.getChildAt(0), 0, 0);
        click(main, R.id.buyButton);
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView payments = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        payments.performItemClick(payments.getChildAt(0), 0, 0);
        return tariffs;
    }

    @Test
    public void subscriptionBoughtWithABoundCardShowsInTheDrawer() throws Exception {
        MainActivity main = start("promo");
        boundCardAndProfile(main);
        BACKEND.state.put("card_payments_paid", true); // only test code makes the stand-in bank pay
        try {
            buyFirstTariff(main);
            pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && main.getString(R.string.subscription_success).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        } finally {
            BACKEND.state.remove("card_payments_paid");
        }
        assertEquals(30, BACKEND.clients.get(UserData.getClientID(main)).getAsJsonObject("subscription").get("days").getAsInt());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals("x 30", ((TextView) main.findViewById(R.id.abonement_count)).getText().toString());
    }

    @Test
    public void subscriptionLeftUnpaidByTheBankIsNotGiven() throws Exception {
        MainActivity main = start("promo");
        boundCardAndProfile(main);
        ListView tariffs = buyFirstTariff(main);
        pumpUntil(() -> texts(tariffs.getRootView()).contains("The bank declined the payment"));
        assertFalse(BACKEND.clients.get(UserData.getClientID(main)).has("subscription"));
        assertEquals(0, PromoData.getCupsNumber(main));
    }

    @Test
    public void subscriptionKeptByTheBackendIsShownAfterTheNextStart() throws Exception {
        MainActivity main = start("promo");
        BACKEND.clients.get(UserData.getClientID(main)).add("subscription", new Gson().fromJson("{\"days\":12,\"amount\":5}", JsonObject.class));
        main.finish();
        org.robolectric.Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        MainActivity again = launch(nextNotAskingPermission());
        pumpUntil(() -> PromoData.getCupsNumber(again) == 5);
        ((DrawerLayout) again.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals("x 5", ((TextView) again.findViewById(R.id.abonement_count)).getText().toString());
        assertEquals(again.getString(R.string.days_left) + " 12", ((TextView) again.findViewById(R.id.abonement_info)).getText().toString());
    }

    @Test
    public void invitationSharedThroughTheMessagingApp() throws Exception {
        addMessagingApp();
        MainActivity main = start("promo");
        pumpUntil(() -> !CompanyData.getShareInfo(main).isEmpty());
        // the invitation's picture, as an earlier share saved it
        java.nio.file.Files.write(new java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "share_pic.jpg").toPath(), new byte[]{1});
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_item_share, 0);
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invite a friend", shadowOf(invite).getTitle().toString());
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        apps.getListView().performItemClick(apps.getListView().getAdapter().getView(0, null, apps.getListView()), 0, 0);
        Intent sent = nextStarted();
        assertEquals("com.android.messaging", sent.getComponent().getPackageName());
        assertEquals("Coffee at Picasso is on me: http://127.0.0.1/i/sms\n" + main.getString(R.string.share_promocode) + " FRIEND",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        android.net.Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalrafen.picasso.fileprovider", picture.getAuthority());
    }

    @Test
    public void invitationWithoutLinksIsSharedWithItsText() throws Exception {
        addMessagingApp();
        MainActivity main = start("promo");
        pumpUntil(() -> !CompanyData.getShareInfo(main).isEmpty());
        // the share info as a backend without "urls" sends it
        CompanyData.setShareInfo(main, "{\"text\":\"Coffee at Picasso is on me:\",\"image\":\"\",\"promo_code\":\"FRIEND\"}");
        drawerItem(main, R.id.drawer_item_share);
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        apps.getListView().performItemClick(apps.getListView().getAdapter().getView(0, null, apps.getListView()), 0, 0);
        assertEquals("Coffee at Picasso is on me: \n" + main.getString(R.string.share_promocode) + " FRIEND",
                nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void giftChosenAndPaidIsHandedToTheMessagingApp() throws Exception {
        MainActivity main = start("promo");
        PaymentTypesData.setPayment(main, 1); // card payment chosen earlier, its card not saved on this device
        openDrawerItem(main, R.id.drawer_item_present, PresentsFragment.class);
        assertEquals(main.getString(R.string.payment_unselected), ((TextView) main.findViewById(R.id.payment)).getText().toString());
        boundCardAndProfile(main);
        PaymentTypesData.setLastCard(main, "4111111111111111");

        click(main, R.id.continueButton);
        Intent choose = nextStarted();
        SharedItemsActivity items = launch(choose);
        RecyclerView list = items.findViewById(R.id.shared_items_recycler_view);
        pumpUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        shadowOf(main).receiveResult(choose, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main).contains("Cappuccino"));

        ((EditText) main.findViewById(R.id.name)).setText("Bob");
        ((EditText) main.findViewById(R.id.phone)).setText("79031112233");
        BACKEND.state.put("card_payments_paid", true);
        try {
            click(main, R.id.continueButton);
            Intent sms = nextNotAskingPermission();
            assertEquals(Intent.ACTION_SEND, sms.getAction());
            assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bob, a coffee gift for you: "));
        } finally {
            BACKEND.state.remove("card_payments_paid");
        }
        JsonObject gift = ((JsonArray) BACKEND.state.get("gifts")).get(0).getAsJsonObject();
        assertEquals("79031112233", gift.get("recipient_phone").getAsString());
        assertEquals("p1", gift.getAsJsonArray("items").get(0).getAsJsonObject().get("item_id").getAsString());
    }

    /** Nothing in the app shows the offer yet (every subscriptionDialog() is private and uncalled), so the test shows it. */
    @Test
    public void subscriptionEndedOfferOpensTheTariffs() throws Exception {
        MainActivity main = start("promo");
        SubscriptionDialogFragment.newInstance().show(main.getSupportFragmentManager(), "subscription-dialog-fragment-tag");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.subscription_yes), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextNotAskingPermission();
        assertEquals(SubscriptionBuyActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionBuyActivity buy = launch(next);
        pumpUntil(() -> texts(buy.getWindow().getDecorView()).contains("Coffee month"));
        assertTrue(texts(buy.getWindow().getDecorView()).contains("Coffee subscription"));
    }

    @Test
    public void newsCardOnTheCategoriesPageOpensTheNews() throws Exception {
        MainActivity main = start("promonews");
        pumpUntil(() -> shown(main).contains("Tea week"));
        pumpUntil(() -> main.findViewById(R.id.promo_layout) != null);
        main.findViewById(R.id.promo_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SingleNewsFragment);
        assertTrue(shown(main).contains("Every tea half price."));
    }

    /** Installs a messaging app that takes shared pictures, as the share list offers it. */
    private static void addMessagingApp() {
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.android.messaging";
        sms.activityInfo.name = "com.android.messaging.ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), sms);
    }
}
