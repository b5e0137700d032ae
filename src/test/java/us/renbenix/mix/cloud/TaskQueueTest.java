package us.renbenix.mix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.renbenix.mix.cloud.Cloud.*;

import android.database.Cursor;
import android.graphics.Color;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.saveshare.MixShareManager;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.service.database.ServiceDatabaseField;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

/**
 * The task queue: a filter upload the server refuses stays queued, while other filters go up, and
 * goes at a later start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskQueueTest {

    @Test
    public void failedUploadStaysQueued() throws Exception {
        signIn(install(), "queue@example.com", true);
        BackendServer server = AppLauncher.server();
        BackendServer.Handler upload = server.routes.get("/api/photo/upload");
        BackendServer.Handler add = server.routes.get("/api/v2/filter/add");
        int[] refused = {0};
        int[] taken = {0};
        server.routes.put("/api/photo/upload", r -> {
            if (refused[0] == 4) {
                taken[0]++;
                return upload.handle(r);
            }
            refused[0]++;
            throw new BackendServer.Fail(503, "Service unavailable");
        });
        List<String> added = recordAdded(server, add);
        try {
            List<CompositeEffect> effects = EffectModel.getInstance().getCompositeEffectList();
            submit(effects.get(0), "first");
            idleUntil(() -> refused[0] == 2);
            ranQueue();
            assertEquals("[1013]", queued());

            // refused again at the next start; another filter then goes up, and this one stays
            newProcess();
            start();
            idleUntil(() -> refused[0] == 4 && queued().equals("[1013]"));
            submit(effects.get(1), "second");
            idleUntil(() -> taken[0] == 2);
            ranQueue();
            assertEquals("[1013]", queued());

            newProcess();
            start();
            idleUntil(() -> taken[0] == 4 && added.size() == 2 && queued().equals("[]"));
            // the server keeps the filter's description and the user's avatar as they were
            JsonObject stored = details(server, added.get(1));
            assertEquals(effects.get(0).key, stored.get("filterKey").getAsString());
            assertEquals(effects.get(0).description, stored.get("description").getAsString());
            assertEquals(LoginManager.instance().getUser().getInfo().avatar, stored.get("avatar").getAsString());
        } finally {
            server.routes.put("/api/photo/upload", upload);
            server.routes.put("/api/v2/filter/add", add);
        }
    }

    @Test
    public void uploadsAreSignedAndTheColourAloneIsKept() throws Exception {
        signIn(install(), "colour@example.com", true);
        BackendServer server = AppLauncher.server();
        BackendServer.Handler upload = server.routes.get("/api/photo/upload");
        BackendServer.Handler add = server.routes.get("/api/v2/filter/add");
        List<String> signatures = new ArrayList<>();
        server.routes.put("/api/photo/upload", r -> {
            // The sent fields, as the signature's owner checks them.
            Map<String, String> fields = new HashMap<>();
            Matcher part = Pattern.compile("name=\"([^\"]+)\"\r\n\r\n([^\r]*)\r\n")
                    .matcher(new String(r.body, StandardCharsets.UTF_8));
            while (part.find()) {
                fields.put(part.group(1), part.group(2));
            }
            String sig = fields.remove("x:sig");
            signatures.add(EncryptUtils.getSig(fields, "YOUR_SIG_SECRET").equals(sig) ? "signed" : "unsigned");
            JsonObject answer = (JsonObject) upload.handle(r);
            // The first answer has no colour (an error body); the others give it before the etag.
            JsonObject reply = new JsonObject();
            if (signatures.size() > 1) {
                reply.add("color", answer.get("color"));
                reply.add("etag", answer.get("etag"));
            }
            return reply;
        });
        List<String> added = recordAdded(server, add);
        try {
            List<CompositeEffect> effects = EffectModel.getInstance().getCompositeEffectList();
            submit(effects.get(0), "first");
            idleUntil(() -> signatures.size() == 2);
            ranQueue();
            assertEquals("[1013]", queued());
            submit(effects.get(1), "second");
            idleUntil(() -> added.size() == 1);
            JsonObject stored = details(server, added.get(0));
            String colours = stored.get("originColor").getAsString() + " " + stored.get("editColor").getAsString();
            assertTrue(colours, colours.matches("\"#[0-9a-f]{6}\" \"#[0-9a-f]{6}\""));
            assertEquals("[signed, signed, signed, signed]", signatures.toString());
        } finally {
            server.routes.put("/api/photo/upload", upload);
            server.routes.put("/api/v2/filter/add", add);
        }
    }

    /** Has the server's filter add route keep the id of each filter it adds, in the list returned. */
    private static List<String> recordAdded(BackendServer server, BackendServer.Handler add) {
        List<String> added = new ArrayList<>();
        server.routes.put("/api/v2/filter/add", r -> {
            JsonObject answer = (JsonObject) add.handle(r);
            added.add(answer.get("id").getAsString());
            return answer;
        });
        return added;
    }

    /** The filter the server keeps under id. */
    private static JsonObject details(BackendServer server, String id) throws Exception {
        BackendServer.Req details = new BackendServer.Req();
        details.params.put("id", id);
        return (JsonObject) server.routes.get("/api/filter/details").handle(details);
    }

    /** Shares effect with two new pictures of the device, named as the share screen names them. */
    private static void submit(CompositeEffect effect, String name) throws Exception {
        MixShareManager.instance().submitFilterInfo(Home.picture("Share", "upload_org_pic_" + name, Color.RED, 1),
                Home.picture("Share", "upload_eft_pic_" + name, Color.BLUE, 2), effect, "red", null);
    }

    /** Waits for the tasks queued so far: the queue runs one at a time, this one answers after them. */
    private static void ranQueue() throws Exception {
        boolean[] next = {false};
        GetFilterInfoApi.getAdvertisement(new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                next[0] = true;
            }

            @Override
            public void onError(String error) {
            }
        });
        idleUntil(() -> next[0]);
    }

    /** The types of the tasks in the queue's table, read through its provider. */
    private static String queued() {
        List<Integer> types = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(ServiceDatabaseField.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                types.add(c.getInt(c.getColumnIndex(ServiceDatabaseField.TYPE)));
            }
        }
        return types.toString();
    }
}
