/*
 * Covers a card with a given drawable while a transition runs. When the transition ends, it
 * removes the drawable and plays the app's an_fade_in animation on a bottom layout.
 */
package app.transition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import in.quanoren.apollo.R;

public class CardRevealListener implements Transition.TransitionListener {

    public final CardView cardView;
    public final Drawable foreground;
    public final LinearLayout layout;
    public final Context context;

    public CardRevealListener(CardRevealTransition cardRevealTransition,CardView cardView, Drawable foreground, LinearLayout bottomLayout, Context context) {
       this.cardView=cardView;
       this.foreground=foreground;
       this.layout=bottomLayout;
       this.context=context;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // Set at start so the overlay hides the card throughout the animation.
        cardView.setForeground(foreground);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The foreground is cleared before the fade starts, so the card shows without its overlay
        // as the bottom layout fades in.
        cardView.setForeground(null);
        layout.startAnimation(AnimationUtils.loadAnimation(context,R.anim.an_fade_in));


    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
