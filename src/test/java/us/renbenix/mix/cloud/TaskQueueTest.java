package us.renbenix.mix.cloud;

import static org.junit.Assert.assertEquals;
import static us.renbenix.mix.cloud.Cloud.*;

import android.database.Cursor;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.saveshare.MixShareManager;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.service.database.ServiceDatabaseField;

/** The task queue: a filter upload the server refuses stays queued and goes at the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskQueueTest {

    @Test
    public void failedUploadStaysQueued() throws Exception {
        signIn(install(), "queue@example.com", true);
        BackendServer server = AppLauncher.server();
        BackendServer.Handler upload = server.routes.get("/api/photo/upload");
        int[] refused = {0};
        int[] taken = {0};
        server.routes.put("/api/photo/upload", r -> {
            if (refused[0] == 2) {
                taken[0]++;
                return upload.handle(r);
            }
            refused[0]++;
            throw new BackendServer.Fail(503, "Service unavailable");
        });
        try {
            MixShareManager.instance().submitFilterInfo(Home.picture("Share", "org", Color.RED, 1),
                    Home.picture("Share", "eft", Color.BLUE, 2), EffectModel.getInstance().getCompositeEffectList().get(0), "red", null);
            idleUntil(() -> refused[0] == 2);
            // the queue runs one task at a time: this one answers once the upload is done with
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
            assertEquals("[1013]", queued());

            newProcess();
            start();
            idleUntil(() -> taken[0] == 2 && queued().equals("[]"));
        } finally {
            server.routes.put("/api/photo/upload", upload);
        }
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
