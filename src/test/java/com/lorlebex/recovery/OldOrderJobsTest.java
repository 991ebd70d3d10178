package com.lorlebex.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverYYAPI;
import com.lorlebex.recovery.server.BackendServer;
import com.lorlebex.recovery.server.ServerTestBase;

import org.junit.Test;

/** The older order screens of both sides, on the backend stand-in's one order state machine. */
public class OldOrderJobsTest extends ServerTestBase {

    interface Api {
        void send(HttpResponseHandler handler) throws Exception;
    }

    interface LogIn {
        void as(String phone) throws Exception;
    }

    /** Sends one of the app's API calls as the logged-in user and waits for a successful answer. */
    static String call(Context app, Api api) throws Exception {
        final String[] answer = new String[1];
        final boolean[] ok = new boolean[1];
        api.send(new HttpResponseHandler(app, false) {
            @Override
            public void doSuccess(boolean isSuccess, String json) {
                ok[0] = isSuccess;
                answer[0] = String.valueOf(json);
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], ok[0]);
        return answer[0];
    }

    static String token() {
        return UserInfoBean.getInstance().getTokenId();
    }

    static String me() {
        return UserInfoBean.getInstance().getUserId();
    }

    /** The logged-in citizen books a pick-up of paper tomorrow at 12 (as the older booking screen sends it). */
    static BackendServer.Order book(Context app, BackendServer server) throws Exception {
        call(app, h -> RecoverYYAPI.sendYYRecoveryInfo("", "2", token(), "31.2290", "121.4800", "上海市黄浦区西藏中路18号",
                "1", "2030-01-02 12", "", h));
        return server.orders.get(server.orders.size() - 1);
    }

    /** The seeded recycler takes the order and confirms it received; the citizen rates it. */
    static void takeConfirmAndRate(Context app, LogIn logIn, BackendServer.Order order, String stars, String words)
            throws Exception {
        logIn.as(RECYCLER);
        call(app, h -> GetOrderAPI.GetOrderAgain(token(), me(), order.id, h));
        call(app, h -> GetOrderAPI.sureHaveOrder(token(), order.id, "31.2300", "121.4740", h));
        logIn.as(CITIZEN);
        call(app, h -> AdjustMentAPI.sendAdjustMentAPI(token(), me(), order.grabUserId, stars, order.id, words, h));
    }
}
