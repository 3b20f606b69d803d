package com.mireto.common.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceResModel;
import com.mireto.student.activity.ADSActivity;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.FBChildEntity;
import com.mireto.teacher.fragment.shouke.Command;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Shared space and classroom helpers: the teaching screen for an app, the stored jump, crash logs,
 * the resources of a post, and the classroom channel (STOMP over a websocket on the server's
 * /websocket; commands go to destinations such as "/app/command", and the classroom's commands
 * arrive on "/topic/classroom/&lt;classRoomId&gt;" and are posted as CommentEvent).
 */
public class SpaceUtil {
    /** The classroom and class of the open channel. */
    public static String classRoomId;
    public static String classId;
    private static WebSocket webSocket;

    /** App alias -> TeachActivity screen; other aliases open the app's content tree. */
    private static final String[][] SCREENS = {
            {"allApp", "DragGridFragment"},
            {"mingshi", "MingShiFragment"},
            {"read", "MingShiFragment"},
            {"weike", "WeiKeFragment"},
            {"waiyutong", "WaiYuTFragment"},
            {"wyt", "TeachWYTFragment"},
            {"voice", "VoiceMainFragment"},
            {"vacation", "VacaBookFragment"},
    };

    /** Fills a TeachActivity intent for the app with this id, title and alias. */
    public static void setExtra(String bookId, String title, String alias, Intent intent) {
        String fragment = "TeachExpandFragment";
        for (String[] screen : SCREENS) {
            if (screen[0].equals(alias)) {
                fragment = screen[1];
            }
        }
        intent.putExtra("fragment", fragment);
        intent.putExtra("tagId", bookId);
        intent.putExtra("title", title);
        intent.putExtra("filter", alias);
    }

    /**
     * Opens the jump stored under "jumpChild" (by the splash advert or a deep link) once, after the
     * home screen: an app ("childApp") or an advert page ("url").
     */
    public static void jumpToChild(Context context) {
        String json = SharedPreferencesUtil.getString(context, "jumpChild");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SharedPreferencesUtil.putString(context, "jumpChild", "");
        try {
            JSONObject jump = new JSONObject(json);
            String content = jump.optString("content");
            String title = jump.optString("title");
            Intent intent;
            if ("childApp".equals(jump.optString("attType"))) {
                intent = new Intent(context, TeachActivity.class);
                setExtra(content, title, jump.optString("alias"), intent);
            } else if ("url".equals(jump.optString("attType"))) {
                intent = new Intent(context, ADSActivity.class);
                intent.putExtra("url", content);
                intent.putExtra("title", title);
                intent.putExtra("adsId", jump.optString("id"));
            } else {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends each crash log kept in files/crash to the server and deletes it once received. */
    public static void uploadCrash(Context context) {
        File[] logs = new File(context.getFilesDir(), "crash").listFiles();
        if (logs == null || !ConnectUtil.isNetworkConnected(context)) {
            return;
        }
        for (final File log : logs) {
            try {
                HttpParams params = new HttpParams();
                params.put("userId", SharedPreferencesUtil.getString(context, "userId"));
                params.put("log", FileUtils.readFileAsString(log));
                OkGo.<String>post(Urls.URL_PUT_SaveCrashLog).cacheMode(CacheMode.NO_CACHE).params(params)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (!ConnectUtil.checkError(MyApplication.getAppContext(), response.body(), false)) {
                                    log.delete();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initText(TextView textView, String text) {
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /** Names a list post by its space (scope type 5) or its author, then loads its media. */
    public static void dealModel(SpaceDynamicModel model, int scopeType, RecyclerView.Adapter adapter) {
        if (scopeType == 5 && model.getScopes() != null) {
            for (Scope scope : model.getScopes()) {
                if (scope.getScopeType() == 5) {
                    model.setDirecteName(TextUtils.isEmpty(scope.getScopeName()) ? "" : scope.getScopeName());
                }
            }
        } else if (scopeType != 5 && model.getSimpleUserInfo() != null) {
            model.setDirecteName(model.getSimpleUserInfo().getName());
        }
        dealModel(model, adapter);
    }

    /** Resolves a post's picture ids to urls and its videos to AppendRes, then redraws the list. */
    public static void dealModel(final SpaceResModel model, final RecyclerView.Adapter adapter) {
        final String pictureIds = model.getPictureIds();
        if (!TextUtils.isEmpty(pictureIds)) {
            UpLoadUtil.loadResources(pictureIds, new UpLoadUtil.ResListener() {
                @Override
                public void onResources(List<EduResource> resList) {
                    model.setUrls(UpLoadUtil.pathsInOrder(pictureIds, resList));
                    adapter.notifyDataSetChanged();
                }
            });
        }
        final String videoIds = videoIds(model.getVideoIds());
        if (!TextUtils.isEmpty(videoIds)) {
            UpLoadUtil.loadResources(videoIds, new UpLoadUtil.ResListener() {
                @Override
                public void onResources(List<EduResource> resList) {
                    model.setVideoList(UpLoadUtil.sortVideoList(videoIds, resList));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** Resolves a feedback row's picture, video (and thumbnail) or file, then redraws the list. */
    public static void dealModel(final FBChildEntity entity, final RecyclerView.Adapter adapter) {
        String ids = entity.getStatu() == 0 ? entity.getPictureIds()
                : entity.getStatu() == 1 ? videoIds(entity.getVideoIds()) : entity.getResourceIds();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        UpLoadUtil.loadResources(ids, new UpLoadUtil.ResListener() {
            @Override
            public void onResources(List<EduResource> resList) {
                entity.setResList(UpLoadUtil.inOrder(ids, resList));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** [{"videoId":"v","thumbId":"t"},…] to "v,t,…". */
    private static String videoIds(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject pair = array.getJSONObject(i);
                ids.append(ids.length() > 0 ? "," : "").append(pair.getString("videoId"))
                        .append(",").append(pair.getString("thumbId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids.toString();
    }

    /** Opens the classroom channel and subscribes to the classroom's commands. */
    public static void connectWebsocket(Context context, final String roomId, String cId) {
        disconnect();
        classRoomId = roomId;
        classId = cId;
        String url = HttpUrl.parse(Urls.URL_GET_LoginUser).resolve("/websocket").toString();
        // OkGo's client, so the access token goes with the upgrade request as with every call.
        Request request = new Request.Builder().url(url).build();
        webSocket = OkGo.getInstance().getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, okhttp3.Response response) {
                socket.send(frame("CONNECT", "accept-version:1.1,1.2\nheart-beat:0,0", ""));
                socket.send(frame("SUBSCRIBE", "id:sub-0\ndestination:/topic/classroom/" + roomId, ""));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                int start = text.indexOf("\n\n");
                if (!text.startsWith("MESSAGE") || start < 0) {
                    return;
                }
                String body = text.substring(start + 2).replace("\u0000", "").trim();
                try {
                    // The body is an EchoModel, or a bare Command.
                    JSONObject command = new JSONObject(body).optJSONObject("command");
                    Command cmd = Convert.fromJson(command != null ? command.toString() : body, Command.class);
                    if (cmd != null) {
                        EventBus.getDefault().post(new CommentEvent(cmd));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Sends json to a destination of the classroom channel, e.g. "/app/command". */
    public static void pushMessage(String destination, String json) {
        if (webSocket != null) {
            webSocket.send(frame("SEND", "destination:" + destination + "\ncontent-type:application/json;charset=UTF-8", json));
        }
    }

    public static void disconnect() {
        if (webSocket != null) {
            webSocket.send(frame("DISCONNECT", "receipt:disconnect", ""));
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private static String frame(String command, String headers, String body) {
        return command + "\n" + headers + "\n\n" + body + "\u0000";
    }
}
