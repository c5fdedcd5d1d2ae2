/*
 * Animates a card's bounds and transform changes together over 250 ms, with a listener that
 * overlays a drawable during the run and fades in the bottom layout afterwards.
 */
package app.transition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

public class CardRevealTransition extends  TransitionSet{

    public CardRevealTransition(Context context, Drawable foreground, CardView cardView, LinearLayout bottomLayout) {
        setOrdering(ORDERING_TOGETHER);

        addTransition(new ChangeTransform());
        addTransition(new ChangeBounds());

        setDuration(250);
        addListener(new CardRevealListener(this,cardView,foreground,bottomLayout,context));
    }
}
