package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;

import com.cyrofen.cams.model.User;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void signInFillsTheUserFromTheServer() {
        signIn("13800000001", "cams123");
        User user = MyApplication.getInstance().getUser_2();
        assertEquals("u1", user.getUserId());
        assertEquals("礼堂管理员", user.getNickName());
    }
}
