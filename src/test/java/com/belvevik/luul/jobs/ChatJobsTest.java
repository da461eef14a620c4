/*
 * Runs chat scenarios between the app and a second user on a real XMPP server started for the
 * class: one-to-one messages, group room posts, photo transfers in both directions, and a send
 * with no chat account. Class setup wipes the server's data folder, launches it and waits until
 * its port answers. Before each test the backend is told to make chat accounts on that server, so
 * users added to the store can also log in to chat with their store password. The second user
 * connects through a plain XMPP client under the resource name the app uses; each connection is
 * kept and dropped after the app's screens close. Results are checked on screen and in the app's
 * chat message table.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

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
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ProsodyAccounts;
import host.Device;

/**
 * Jobs 20-23 against the chat server (Debian's prosody, stubs/prosody, started here on 5222; the
 * backend replacement makes the chat accounts): the app's user chats, sends photos and posts in a
 * room with another user of the chat server, who uses a plain XMPP client.
 */
public class ChatJobsTest extends AppTestBase {

    /**
     * One chat server process for the whole class, started before any test and stopped after all
     * of them.
     */
    private static Process prosody;
    /**
     * Connections of the second users, disconnected after each test.
     */
    private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

    @BeforeClass
    public static void startChatServer() throws Exception {
        // Stops early rather than share the port with another server.
        if (listening(5222)) {
            throw new IllegalStateException("port 5222 is taken: another chat server runs on this machine");
        }
        // user ids start at 1 with each backend, so the accounts start afresh too
        File data = new File("target/prosody-chat").getAbsoluteFile();
        delete(data);
        data.mkdirs();
        // Runs the server with the project's config, points its data at the fresh folder through
        // the environment, and writes both output streams to a log in that folder.
        ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua");
        builder.environment().put("PROSODY_DATA", data.getPath());
        builder.redirectErrorStream(true).redirectOutput(new File(data, "prosody.log"));
        prosody = builder.start();
        // Polls every 100 ms until the port answers, failing if the process has exited or after
        // 100 tries, about ten seconds.
        for (int i = 0; !listening(5222); i++) {
            if (!prosody.isAlive() || i == 100) {
                throw new IllegalStateException("chat server did not start, see " + new File(data, "prosody.log"));
            }
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        // Waits for the process to end after asking it to stop.
        prosody.destroy();
        prosody.waitFor();
    }

    /**
     * A port counts as listening when a TCP connection to it on the local machine succeeds.
     */
    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth first; listFiles gives null for a plain file or a missing path, so those are
     * deleted directly, and a missing folder changes nothing.
     */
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
        // Users added to the store from here on get accounts on the local chat server, named by
        // their ids.
        server.setChatAccounts(new ProsodyAccounts("127.0.0.1", 5222, "localhost"));
    }

    /** The screens close, and with them the app's chat connection, before the other users go. */
    @After
    public void closeAll() {
        closeActivities();
        for (XMPPConnection other : others) {
            other.disconnect();
        }
    }

    /** The other user, with a plain XMPP client on the resource the app uses. */
    private XMPPConnection other(int userId, String password) throws Exception {
        // Logs in as the user's numeric id on the local domain, with the resource name the app's
        // messages come from.
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        connection.connect();
        connection.login(String.valueOf(userId), password, "ANDROID");
        others.add(connection);
        return connection;
    }

    /**
     * Unlike screenTexts().contains, this matches any shown text containing the given part,
     * waiting up to 15 s.
     */
    private void waitForPart(final String text) {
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

    /**
     * Rows of the app's message table for one remote user id, in ID order; the caller must close
     * the cursor.
     */
    private static Cursor messages(String remoteId) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(ChatContent.ChatMessage.CONTENT_URI,
                ChatContent.ChatMessage.PROJECTION, ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?",
                new String[] {remoteId}, ChatContent.ChatMessage.Columns.ID.getName());
    }

    @Test
    public void messagesBothWaysThroughTheChatServer() throws Exception {
        // Both users are made after chatAccounts ran, so each has an account on the chat server.
        int amina = server.store().addUser("amina@example.com", "amina-chat-pw", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        int bashir = server.store().addUser("bashir@example.com", "bashir-chat-pw", "Bashir", "Omar", true, "1988-01-01", 9.6, 44.1);

        XMPPConnection other = other(bashir, "bashir-chat-pw");
        // Answers the app's message event requests so the app can mark its message delivered,
        // which the table check below expects.
        new MessageEventManager(other).addMessageEventRequestListener(new DefaultMessageEventRequestListener());
        // Only messages with a body are queued, so notices without text are not taken for the
        // app's message.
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
        // Sent before the app logs in, so it reaches the app from the server's offline store.
        other.getChatManager().createChat(amina + "@localhost", null).sendMessage(hello);

        loginAs("amina@example.com", "amina-chat-pw");
        menu(R.string.my_messages);
        waitForPart("Salaam Amina");
        assertTrue(device.screenTexts().contains("Bashir"));
        // The unread count is one conversation, not one message.
        assertEquals(1, NbsBaseApplication.getInstance().getNumOfUnreadConversations());

        // the conversation opens in the chat screen; she answers from there
        device.click("Salaam Amina");
        // Opening the conversation marks it read.
        assertEquals(0, NbsBaseApplication.getInstance().getNumOfUnreadConversations());
        device.type(R.id.text_send_chat, "Salaam Bashir");
        device.click(R.id.button_send);
        Message answer = received.poll(15, TimeUnit.SECONDS);
        assertNotNull("the app's message did not reach the other user", answer);
        assertEquals("Salaam Bashir", answer.getBody());
        // The app's message comes from its account on the ANDROID resource and carries the
        // sender's first name as a property.
        assertEquals(amina + "@localhost/ANDROID", answer.getFrom());
        assertEquals("Amina", answer.getProperty("first_name"));

        // his reply shows in the open chat
        Message reply = new Message(answer.getFrom(), Message.Type.chat);
        reply.setThread(answer.getThread());
        reply.setBody("How are you?");
        other.sendPacket(reply);
        waitForPart("How are you?");
        assertTrue(device.screenTexts().contains("Salaam Bashir"));

        Cursor rows = messages(String.valueOf(bashir));
        // Three rows in order, incoming, outgoing and incoming, each flagged as sent and
        // delivered.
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

        // the refresh button brings what the server kept of this conversation
        server.store().archiveChatMessage(bashir, amina, "Kept by the server", null);
        device.click(R.id.button_refresh);
        final String bashirId = String.valueOf(bashir);
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                Cursor rows = messages(bashirId);
                int count = rows.getCount();
                rows.close();
                return count == 4;
            }
        }, 10000);
        // find fails if the archived text is not shown.
        device.find("Kept by the server");
    }

    @Test
    public void postsInAGroupRoom() throws Exception {
        int hodan = server.store().addUser("hodan@example.com", "hodan-chat-pw", "Hodan", "Warsame", false, "1990-01-01", 9.56, 44.06);
        int faraah = server.store().addUser("faraah@example.com", "faraah-chat-pw", "Faraah", "Yusuf", true, "1985-01-01", 9.57, 44.07);

        loginAs("hodan@example.com", "hodan-chat-pw");
        menu(R.string.chatrooms);
        // the rooms of the chat server, fetched while the screen opens (busiest first: scroll to the last)
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                try {
                    return device.find("Under 18s") != null;
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        }, 15000);
        device.click("Africa");
        // The presence of the group message field shows the room screen opened.
        device.find(R.id.group_text_send_chat);

        XMPPConnection other = other(faraah, "faraah-chat-pw");
        // The room opened in the app is room 1 on the conference domain, as the sender address
        // checked below confirms.
        MultiUserChat room = new MultiUserChat(other, "1@conference.localhost");
        final BlockingQueue<Message> posts = new LinkedBlockingQueue<Message>();
        room.addMessageListener(new PacketListener() {
            public void processPacket(Packet packet) {
                posts.add((Message) packet);
            }
        });
        // The second user joins with his id as nickname, as the app does.
        room.join(String.valueOf(faraah));
        Message post = room.createMessage();
        post.setBody("Hello everyone");
        post.setProperty("first_name", "Faraah");
        room.sendMessage(post);
        waitForPart("Hello everyone");
        waitForPart("Faraah");

        device.type(R.id.group_text_send_chat, "Hello Faraah");
        device.click(R.id.group_button_send);
        Message seen = null;
        // Skips other posts, such as the second user's own, until the app's text arrives, and
        // gives up when no post comes for 15 s.
        for (Message m = posts.poll(15, TimeUnit.SECONDS); m != null; m = posts.poll(15, TimeUnit.SECONDS)) {
            if ("Hello Faraah".equals(m.getBody())) {
                seen = m;
                break;
            }
        }
        assertNotNull("the app's post did not reach the room", seen);
        // The sender's room nickname is the app user's id.
        assertEquals("1@conference.localhost/" + hodan, seen.getFrom());
        assertEquals("Hodan", seen.getProperty("first_name"));
        // her own post comes back from the room and shows with the others
        waitForPart("Hello Faraah");
    }

    /**
     * True when the row is a photo message in the given direction, passed as "1" for incoming and
     * "0" for outgoing.
     */
    private static boolean isPhotoMessage(Cursor row, String incoming) {
        return "1".equals(row.getString(ChatContent.ChatMessage.Columns.IS_PHOTO_MSG.getIndex()))
                && incoming.equals(row.getString(ChatContent.ChatMessage.Columns.IS_INCOMING.getIndex()));
    }

    @Test
    public void photoMessagesBothWays() throws Exception {
        final int sahra = server.store().addUser("sahra@example.com", "sahra-chat-pw", "Sahra", "Omar", false, "1992-01-01", 9.60, 44.11);
        int nuur = server.store().addUser("nuur@example.com", "nuur-chat-pw", "Nuur", "Ali", true, "1988-01-01", 9.57, 44.07);
        // Friendship in both directions lets the app offer the attach button.
        server.store().user(sahra).friends.add(nuur);
        server.store().user(nuur).friends.add(sahra);

        XMPPConnection other = other(nuur, "nuur-chat-pw");
        FileTransferManager transfers = new FileTransferManager(other);
        final BlockingQueue<File> received = new LinkedBlockingQueue<File>();
        final File inbox = new File("target/chat-inbox").getAbsoluteFile();
        inbox.mkdirs();
        // Each request is accepted on its own thread so the listener returns while the file
        // arrives; the thread polls every 50 ms, queues the file only when the transfer completes,
        // and on an error prints it and queues nothing.
        transfers.addFileTransferListener(new FileTransferListener() {
            public void fileTransferRequest(final FileTransferRequest request) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            File file = new File(inbox, request.getFileName());
                            IncomingFileTransfer transfer = request.accept();
                            transfer.recieveFile(file);
                            while (!transfer.isDone()) {
                                Thread.sleep(50);
                            }
                            if (transfer.getStatus() == FileTransfer.Status.complete) {
                                received.add(file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        Message hello = new Message();
        hello.setBody("A photo for you");
        hello.setProperty("first_name", "Nuur");
        other.getChatManager().createChat(sahra + "@localhost", null).sendMessage(hello);

        loginAs("sahra@example.com", "sahra-chat-pw");
        menu(R.string.my_messages);
        waitForPart("A photo for you");
        device.click("A photo for you");

        // Nuur sends a photo: it is kept in the app and shown as a photo message
        final byte[] photo = new byte[30000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        // File transfer goes to the app's full address, resource included.
        OutgoingFileTransfer out = transfers.createOutgoingFileTransfer(sahra + "@localhost/ANDROID");
        out.sendStream(new ByteArrayInputStream(photo), "_" + nuur + "_harbour.jpg", photo.length, "Sahra:::");
        final String nuurId = String.valueOf(nuur);
        // Waits until the newest row for the sender is an incoming photo.
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                Cursor rows = messages(nuurId);
                boolean found = rows.moveToLast() && isPhotoMessage(rows, "1");
                rows.close();
                return found;
            }
        }, 15000);
        Cursor rows = messages(nuurId);
        rows.moveToLast();
        // The row's photo path points to the saved file, whose bytes must equal those sent.
        File kept = new File(rows.getString(ChatContent.ChatMessage.Columns.PHOTO_URL.getIndex()));
        rows.close();
        assertTrue(Arrays.equals(photo, Files.readAllBytes(kept.toPath())));

        // Sahra sends one from the gallery: attach (they are friends), pick, and it goes out
        device.click(R.id.btn_attach);
        device.click(device.top().getString(R.string.gallery));
        // The same bytes are written to the cache as the picked image, and the gallery result is
        // handed back to the activity for the last intent it started.
        File beach = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        FileOutputStream png = new FileOutputStream(beach);
        png.write(photo);
        png.close();
        shadowOf(device.top()).receiveResult(lastOutside(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(beach)));
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return !received.isEmpty();
            }
        }, 20000);
        File got = received.poll();
        // The app names the file with the sender's id between underscores and keeps the png
        // extension.
        assertTrue(got.getName().startsWith("_" + sahra + "_") && got.getName().endsWith(".png"));
        assertTrue(got.length() > 0);
        // The app's own photo then shows as the newest row, outgoing and marked sent, within 5 s.
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                Cursor rows = messages(nuurId);
                boolean sent = rows.moveToLast() && isPhotoMessage(rows, "0")
                        && "1".equals(rows.getString(ChatContent.ChatMessage.Columns.IS_SENT.getIndex()));
                rows.close();
                return sent;
            }
        }, 5000);
    }

    /** Without a chat account (the user came before the chat server), nothing goes out: the text stays and the user is told. */
    @Test
    public void aMessageThatCannotGoOutStaysInTheField() throws Exception {
        // With no account maker set, the users below get no accounts on the chat server.
        server.setChatAccounts(null);
        server.store().addUser("idil@example.com", "idil-chat-pw", "Idil", "Farah", false, "1991-01-01", 9.56, 44.06);
        final int guled = server.store().addUser("guled@example.com", "guled-chat-pw", "Guled", "Abdi", true, "1987-01-01", 9.57, 44.07);
        // The device sits next to both users, so the other one shows among nearby people.
        deviceAt(9.56, 44.06);

        loginAs("idil@example.com", "idil-chat-pw");
        menu(R.string.nearby_people);
        device.click("Guled Abdi");
        device.click(R.id.send_message);
        device.type(R.id.text_send_chat, "Are you there?");
        device.click(R.id.button_send);
        // Waits up to 10 s for the toast saying no chat server is available.
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return device.top().getString(R.string.no_chat_server_available).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        // The typed text is kept, and no message row is written.
        assertEquals("Are you there?", ((TextView) device.find(R.id.text_send_chat)).getText().toString());
        Cursor rows = messages(String.valueOf(guled));
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
