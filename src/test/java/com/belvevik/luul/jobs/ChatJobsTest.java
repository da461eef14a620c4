package com.belvevik.luul.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.ChatContent;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.DefaultMessageEventRequestListener;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ProsodyAccounts;
import host.Device;

/**
 * Jobs 20-23 against the chat server (Debian's prosody, stubs/prosody, started here on 5222): the
 * app's user chats with another user of the chat server, who uses a plain XMPP client.
 */
public class ChatJobsTest extends AppTestBase {

    private static Process prosody;
    private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

    @BeforeClass
    public static void startChatServer() throws Exception {
        if (listening(5222)) {
            throw new IllegalStateException("port 5222 is taken: another chat server runs on this machine");
        }
        // user ids start at 1 with each backend, so the accounts start afresh too
        File data = new File("target/prosody-chat").getAbsoluteFile();
        delete(data);
        data.mkdirs();
        ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua");
        builder.environment().put("PROSODY_DATA", data.getPath());
        builder.redirectErrorStream(true).redirectOutput(new File(data, "prosody.log"));
        prosody = builder.start();
        for (int i = 0; !listening(5222); i++) {
            if (!prosody.isAlive() || i == 100) {
                throw new IllegalStateException("chat server did not start, see " + new File(data, "prosody.log"));
            }
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        prosody.destroy();
        prosody.waitFor();
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Before
    public void chatAccounts() {
        server.setChatAccounts(new ProsodyAccounts("127.0.0.1", 5222, "localhost"));
    }

    /** The screens close, and with them the app's chat connection, before the next test logs in. */
    @After
    public void closeAll() {
        for (Activity activity : device.backStack()) {
            activity.finish();
        }
        device.settle();
        for (XMPPConnection other : others) {
            other.disconnect();
        }
    }

    /** The other user, with a plain XMPP client on the resource the app uses. */
    private XMPPConnection other(int userId, String password) throws Exception {
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        connection.connect();
        connection.login(String.valueOf(userId), password, "ANDROID");
        others.add(connection);
        return connection;
    }

    private void menu(int label) {
        device.clickMenuItem(android.R.id.home);
        device.click(device.top().getString(label));
    }

    private void waitForText(final String text) {
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                for (String shown : device.screenTexts()) {
                    if (shown.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, 15000);
    }

    private static Cursor messages(String remoteId) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(ChatContent.ChatMessage.CONTENT_URI,
                ChatContent.ChatMessage.PROJECTION, ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?",
                new String[] {remoteId}, ChatContent.ChatMessage.Columns.ID.getName());
    }

    @Test
    public void messagesBothWaysThroughTheChatServer() throws Exception {
        int amina = server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        int bashir = server.store().addUser("bashir@example.com", "secret2", "Bashir", "Omar", true, "1988-01-01", 9.6, 44.1);

        XMPPConnection other = other(bashir, "secret2");
        new MessageEventManager(other).addMessageEventRequestListener(new DefaultMessageEventRequestListener());
        final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        other.getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new MessageListener() {
                    public void processMessage(Chat chat, Message message) {
                        if (message.getBody() != null) {
                            received.add(message);
                        }
                    }
                });
            }
        });
        // Bashir writes while Amina is offline; the chat server keeps it for her
        Message hello = new Message();
        hello.setBody("Salaam Amina");
        hello.setProperty("first_name", "Bashir");
        other.getChatManager().createChat(amina + "@localhost", null).sendMessage(hello);

        loginAs("amina@example.com", "secret1");
        menu(R.string.my_messages);
        waitForText("Salaam Amina");
        assertTrue(device.screenTexts().contains("Bashir"));
        assertEquals(1, NbsBaseApplication.getInstance().getNumOfUnreadConversations());

        // the conversation opens in the chat screen; she answers from there
        device.click("Salaam Amina");
        assertEquals(0, NbsBaseApplication.getInstance().getNumOfUnreadConversations());
        device.type(R.id.text_send_chat, "Salaam Bashir");
        device.click(R.id.button_send);
        Message answer = received.poll(15, TimeUnit.SECONDS);
        assertNotNull("the app's message did not reach the other user", answer);
        assertEquals("Salaam Bashir", answer.getBody());
        assertEquals(amina + "@localhost/ANDROID", answer.getFrom());
        assertEquals("Amina", answer.getProperty("first_name"));

        // his reply shows in the open chat
        Message reply = new Message(answer.getFrom(), Message.Type.chat);
        reply.setThread(answer.getThread());
        reply.setBody("How are you?");
        other.sendPacket(reply);
        waitForText("How are you?");
        assertTrue(device.screenTexts().contains("Salaam Bashir"));

        Cursor rows = messages(String.valueOf(bashir));
        String[][] expected = {{"Salaam Amina", "1"}, {"Salaam Bashir", "0"}, {"How are you?", "1"}};
        assertEquals(3, rows.getCount());
        for (String[] row : expected) {
            rows.moveToNext();
            assertEquals(row[0], rows.getString(ChatContent.ChatMessage.Columns.BODY.getIndex()));
            assertEquals(row[1], rows.getString(ChatContent.ChatMessage.Columns.IS_INCOMING.getIndex()));
            assertEquals("1", rows.getString(ChatContent.ChatMessage.Columns.IS_SENT.getIndex()));
            assertEquals("1", rows.getString(ChatContent.ChatMessage.Columns.IS_DELIVERED.getIndex()));
        }
        rows.close();
        // read while the chat is open
        assertEquals(0, NbsBaseApplication.getInstance().getNumOfUnreadConversations());
    }

    @Test
    public void postsInAGroupRoom() throws Exception {
        int hodan = server.store().addUser("hodan@example.com", "secret3", "Hodan", "Warsame", false, "1990-01-01", 9.56, 44.06);
        int faraah = server.store().addUser("faraah@example.com", "secret4", "Faraah", "Yusuf", true, "1985-01-01", 9.57, 44.07);

        loginAs("hodan@example.com", "secret3");
        menu(R.string.chatrooms);
        waitForText("Africa");
        assertTrue(device.screenTexts().contains("Under 18s"));
        device.click("Africa");
        device.find(R.id.group_text_send_chat);

        XMPPConnection other = other(faraah, "secret4");
        MultiUserChat room = new MultiUserChat(other, "1@conference.localhost");
        final BlockingQueue<Message> posts = new LinkedBlockingQueue<Message>();
        room.addMessageListener(new PacketListener() {
            public void processPacket(Packet packet) {
                posts.add((Message) packet);
            }
        });
        room.join(String.valueOf(faraah));
        Message post = room.createMessage();
        post.setBody("Hello everyone");
        post.setProperty("first_name", "Faraah");
        room.sendMessage(post);
        waitForText("Hello everyone");
        waitForText("Faraah");

        device.type(R.id.group_text_send_chat, "Hello Faraah");
        device.click(R.id.group_button_send);
        Message seen = null;
        for (Message m = posts.poll(15, TimeUnit.SECONDS); m != null; m = posts.poll(15, TimeUnit.SECONDS)) {
            if ("Hello Faraah".equals(m.getBody())) {
                seen = m;
                break;
            }
        }
        assertNotNull("the app's post did not reach the room", seen);
        assertEquals("1@conference.localhost/" + hodan, seen.getFrom());
        assertEquals("Hodan", seen.getProperty("first_name"));
        // her own post comes back from the room and shows with the others
        waitForText("Hello Faraah");
    }
}
