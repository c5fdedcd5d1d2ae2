/*
 * Runs ChangeBounds and ChangeTransform together, starting 25 ms late and lasting 350 ms.
 */
package app.transition;

import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

public class CardBoundsTransition extends TransitionSet {
    public CardBoundsTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        setStartDelay(25).setDuration(350);
    }
}
