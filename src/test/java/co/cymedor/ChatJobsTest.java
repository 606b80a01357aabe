/*
 * Tests the booking chat between renter and owner, with both users, the car and the booking
 * created through Fixtures before any screen opens. Chats open from a rental screen, from a
 * push-style intent, or directly, and each wait idles the looper so server answers arrive. The
 * first test switches the logged-in user between renter and owner and keeps the renter's chat
 * alive (paused and stopped), so that a later owner message shows up in it. The last test destroys
 * the renter's chat first and checks that it no longer receives messages.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MessageActivity;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Utils.Constants;
import co.cymedor.model.MessageModel;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Renter and owner of one booking write to each other; the owner approves from the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    static { AppHost.startServer(); }

    /**
     * Used to read the approved label that the reopened booking must show.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void renterAndOwnerChatAndOwnerApprovesFromTheChat() throws Exception {
        User owner = user("Odin"), renter = user("Ruth");
        // A booking for days 4 to 6 on a fresh listed car starts as pending, which is why the
        // owner sees the approve footer.
        String booking = book(renter, listed(owner), 4, 6);

        login(renter);
        Activity rental = start(MyRentalActivity.class, new Intent().putExtra("booking_id", booking));
        // iv_right starts the chat; chat() then builds it from the started intent.
        rental.findViewById(R.id.iv_right).performClick();
        ActivityController<MessageActivity> renterChat = chat(rental);
        MessageActivity chat = renterChat.get();
        write(chat, "Is the car free?");
        // Only whitespace: the count of two after three writes shows that it is not sent.
        write(chat, "   ");
        write(chat, "I land at 9");
        ListView messages = chat.findViewById(R.id.lv_message);
        assertEquals(2, messages.getAdapter().getCount());
        AppHost.screenshot(chat, "chat_1_renter_chat");
        // The server counts both messages as unread for the owner before the owner opens the chat.
        assertEquals(2, unread(owner, booking));
        // Stopped but not destroyed, so its list (messages) still receives the owner's later
        // reply.
        renterChat.pause().stop();

        login(owner);
        MyCarRentalActivity detail = start(MyCarRentalActivity.class, new Intent().putExtra("booking_id", booking));
        TextView badge = detail.findViewById(R.id.tv_message_count);
        // The badge on the owner's booking screen comes from the same unread count.
        assertEquals("2", badge.getText().toString());
        detail.findViewById(R.id.iv_right).performClick();
        MessageActivity ownerChat = chat(detail).get();
        AppHost.screenshot(ownerChat, "chat_2_owner_chat_pending");
        // Opening the chat clears the count on the server and hides the badge on the screen behind
        // it.
        assertEquals(0, unread(owner, booking));
        assertEquals(View.GONE, badge.getVisibility());
        // For a pending booking the owner gets the approve footer instead of the send row.
        assertEquals(View.VISIBLE, ownerChat.findViewById(R.id.ll_footer1).getVisibility());
        assertEquals(View.GONE, ownerChat.findViewById(R.id.rl_send).getVisibility());
        assertEquals("I land at 9", ((MessageModel) ((ListView) ownerChat.findViewById(R.id.lv_message)).getAdapter().getItem(1)).getMessage());

        ownerChat.findViewById(R.id.tv_approve).performClick();
        AppHost.idle(1500);
        assertEquals("approved", post("booking/booking-status", owner.token, "user_id", owner.id, "booking_id", booking).get("status").getAsString());
        // After approval the footer gives way to the send row, so the owner can reply.
        assertEquals(View.VISIBLE, ownerChat.findViewById(R.id.rl_send).getVisibility());
        assertTrue(Constants.ISCHANGED);
        write(ownerChat, "Approved, see you at 9");
        AppHost.screenshot(ownerChat, "chat_3_owner_chat_approved");
        // messages belongs to the renter's stopped chat; its third row is the owner's reply.
        assertEquals(3, messages.getAdapter().getCount());
        // The renter's first notification on page 1 is the message, shown as the sender's first
        // name followed by the text.
        JsonObject note = post("users/notification", renter.token, "user_id", renter.id, "per_page", "10", "page_number", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals("message", note.get("mobile_target").getAsString());
        assertEquals("Odin: Approved, see you at 9", note.get("content").getAsString());

        // Back from the chat opens the booking again, now showing the approval.
        task(MainActivity.class, 3);
        // With the task list set just above (one task based at MainActivity, with three screens),
        // back starts the booking screen again; its intent is read, then started separately.
        ownerChat.findViewById(R.id.iv_back).performClick();
        Intent back = org.robolectric.Shadows.shadowOf(ownerChat).getNextStartedActivity();
        assertEquals(MyCarRentalActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(booking, back.getStringExtra("booking_id"));
        Activity again = start(MyCarRentalActivity.class, back);
        assertEquals(app.getString(R.string.approved), ((TextView) again.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The owner opens the chat from a push, which carries the booking but not its status: the footer follows the status the server gives. */
    @Test
    public void chatOpenedFromAPushShowsTheApproveFooterOfAPendingBooking() throws Exception {
        User owner = user("Olle"), renter = user("Rina");
        String booking = book(renter, listed(owner), 4, 6);
        login(owner);
        // The owner's booking detail as JSON, passed as the "result" string to stand in for what a
        // push carries.
        JsonObject result = post("booking/my-car-rentACar-details", owner.token, "user_id", owner.id, "booking_id", booking).getAsJsonObject("data");
        MessageActivity chat = start(MessageActivity.class, new Intent().putExtra("sub_target", "my_car_rentals_detail")
                .putExtra("result", result.toString()).putExtra("from", "mycar"));   // as TransparentActivity opens it
        // The footer appears only after the server gives the status, so this polls rather than
        // checking once.
        until(() -> chat.findViewById(R.id.ll_footer1).getVisibility() == View.VISIBLE);
        AppHost.screenshot(chat, "chat_4_owner_chat_from_push");
        assertEquals(View.GONE, chat.findViewById(R.id.rl_send).getVisibility());
    }

    /** A chat that was closed is told of no later message. */
    @Test
    public void aClosedChatHearsNoMore() {
        User owner = user("Omid"), renter = user("Rhea");
        String booking = book(renter, listed(owner), 4, 6);
        login(renter);
        ActivityController<MessageActivity> closed = Robolectric.buildActivity(MessageActivity.class, new Intent()
                .putExtra("booking_id", booking).putExtra("id", owner.id).putExtra("name", "Omid").putExtra("status", "pending")).setup();
        AppHost.idle(1500);
        write(closed.get(), "Is the car free?");
        ListView messages = closed.get().findViewById(R.id.lv_message);
        // Destroyed, unlike the stopped chat in the first test.
        closed.pause().stop().destroy();

        login(owner);
        MessageActivity chat = start(MessageActivity.class, new Intent().putExtra("booking_id", booking).putExtra("id", renter.id)
                .putExtra("name", "Rhea").putExtra("from", "mycar").putExtra("status", "pending"));
        write(chat, "It is");
        // The owner sees the renter's earlier message plus the owner's own.
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_message)).getAdapter().getCount());
        // The destroyed chat's list stays at its one message.
        assertEquals(1, messages.getAdapter().getCount());
    }

    /**
     * Sets the text, taps send, and idles so the send's server answer can update the list.
     */
    private static void write(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
        AppHost.idle(1000);
    }

    /**
     * Searches only the first page of 10 of the owner's car rentals, and throws if the booking is
     * not there.
     */
    private static int unread(User owner, String booking) {
        for (com.google.gson.JsonElement e : post("booking/my-car-rentals", owner.token, "user_id", owner.id, "per_page", "10", "page_number", "1").getAsJsonArray("result"))
            if (e.getAsJsonObject().get("id").getAsString().equals(booking)) return e.getAsJsonObject().get("total_unread_messages").getAsInt();
        throw new AssertionError("no booking " + booking);
    }

    /**
     * Builds the chat from the intent the given screen last started, with the full setup
     * lifecycle, then waits for its history to load; the controller is returned so callers can
     * pause or stop it.
     */
    private static ActivityController<MessageActivity> chat(Activity from) {
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        AppHost.idle(2000);
        return c;
    }
}
