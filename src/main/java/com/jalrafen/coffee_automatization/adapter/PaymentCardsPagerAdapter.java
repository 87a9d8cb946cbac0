package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Pager over the stored payment cards with one extra "add card" page at the end. There is always
 * at least one page, even with no cards.
 */
public class PaymentCardsPagerAdapter extends PagerAdapter {
    private List<Card> cardList;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener onAddCardClickListener;
    private onCardClickListener onCardClickListener;

    public PaymentCardsPagerAdapter(Context context, LayoutInflater layoutInflater, View.OnClickListener onAddCardClickListener, onCardClickListener onCardClickListener) {
        this.context = context;
        this.inflater = layoutInflater;
        this.onAddCardClickListener = onAddCardClickListener;
        this.onCardClickListener = onCardClickListener;
        this.cardList = PaymentManager.getCards(this.context);
    }

    /**
     * Reloads the cards from PaymentManager before notifying, so callers only call this after
     * cards change and the page count never lags the stored list.
     */
    public void notifyDataSetChanged() {
        this.cardList = PaymentManager.getCards(this.context);
        super.notifyDataSetChanged();
    }

    public int getCount() {
        // The extra page is the "add card" item. With three cards, pages 0 to 2 are cards and page
        // 3 adds a card.
        return this.cardList.size() + 1;
    }

    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, as returned by instantiateItem.
        return view.equals(object);
    }

    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view;
        // The last page is the "add card" item
        if (position == getCount() - 1) {
            view = this.inflater.inflate(R.layout.item_add_card, null, false);
            viewGroup.addView(view, 0);
            view.setOnClickListener(this.onAddCardClickListener);
            return view;
        }
        // Reached only for positions below getCount() - 1, which are valid indexes into cardList.
        final Card card = this.cardList.get(position);
        view = this.inflater.inflate(R.layout.item_card, null, false);
        TextView name = view.findViewById(R.id.name);
        TextView number = view.findViewById(R.id.pan);
        TextView cardType = view.findViewById(R.id.card_type);
        View defaultAccount = view.findViewById(R.id.default_account);
        if (card.isDefault()) {
            defaultAccount.setVisibility(View.VISIBLE);
        } else {
            defaultAccount.setVisibility(View.INVISIBLE);
        }
        cardType.setText(card.getCardType().toString().toUpperCase());
        cardType.setVisibility(View.VISIBLE);
        Helper.logError("card type", card.getCardType().toString());
        number.setText(card.getPrettyPan());
        name.setText(card.getPrettyExpiration());
        // A long press, not a tap, passes the card to the listener.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                PaymentCardsPagerAdapter.this.onCardClickListener.onCardClick(card);
                return false;
            }
        });
        viewGroup.addView(view, 0);
        return view;
    }

    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    public interface onCardClickListener {
        void onCardClick(Card card);
    }
}
