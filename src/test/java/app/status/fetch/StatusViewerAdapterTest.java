/*
 * Walks the popup menu of a status card in a category viewer through each of its actions, against
 * one database, one viewer and one saved tab. Saving writes only the English table and fills the
 * saved tab, and the menu then offers Delete in place of Save. Copy fills the clipboard, Share
 * starts an activity whose wrapped EXTRA_INTENT carries the text, Delete clears both the table and
 * the tab, and Edit pushes the editor with the text and background. The steps must run in this
 * order because Delete is offered only once the card is saved.
 */
package app.status.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.data.storage.StatusDatabase;
import app.status.editor.StatusEditorFragment;
import app.status.saved.SavedStatusFragment;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The actions of a status card. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewerAdapterTest extends StatusScreens {

    @Test
    public void popupSavesDeletesCopiesSharesAndOpensEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StatusDatabase db = new StatusDatabase(app);
        // One status with id 1, so every action below targets card 0.
        doc("en-status/love", "{'data':[{'i':'1','v':'Hi there'}]}");
        StatusViewerFragment viewer = openLove();
        SavedStatusFragment saved = child(SavedStatusFragment.class);
        // The save below is checked through saved.adapter, so the saved tab must have its adapter
        // before any action is picked.
        Wait.until(() -> saved.adapter != null);
        RecyclerView list = list(viewer);

        assertEquals(Arrays.asList("Save", "Copy", "Share", "Edit"), entries(popup(list, 0)));
        pick(list, 0, "Save");
        assertTrue(db.hasEnglish("1") && !db.hasHindi("1"));
        assertEquals("Hi there", saved.adapter.statuses.get(0).getV());
        assertEquals(Arrays.asList("Delete", "Copy", "Share", "Edit"), entries(popup(list, 0)));

        pick(list, 0, "Copy");
        assertEquals("Hi there", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        pick(list, 0, "Share");
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi there", shared.getStringExtra(Intent.EXTRA_TEXT));

        pick(list, 0, "Delete");
        assertFalse(db.hasEnglish("1"));
        assertTrue(saved.adapter.statuses.isEmpty());

        pick(list, 0, "Edit");
        Wait.until(() -> top() instanceof StatusEditorFragment);
        assertEquals("Hi there", top().getArguments().getString("statusText"));
        // The editor gets the card's gradient resource id; getB is unboxed so it can be compared
        // with getInt.
        assertEquals((int) viewer.adapter.statuses.get(0).getB(), top().getArguments().getInt("statusBackground"));
    }
}
