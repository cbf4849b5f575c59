package com.zaldanor.qinziparent.activity.login;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginOpensMainScreen() {
        MainFragment main = loginAsParent();
        assertNotNull(main);
        assertFalse(UserUtil.getLoginToken().isEmpty());
    }
}
