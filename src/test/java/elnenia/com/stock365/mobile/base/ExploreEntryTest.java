package elnenia.com.stock365.mobile.base;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elnenia.com.stock365.mobile.AppDriver;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.impl.AbstractClientAgent;

@RunWith(RobolectricTestRunner.class)
public class ExploreEntryTest {
    @Test
    public void explore() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        System.out.println(AppDriver.screen(tabs));
        AbstractClientAgent agent = (AbstractClientAgent) ClientAgentContainer.getInstance().getDefaultClientAgent();
        System.out.println("STATE " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " agent " + agent.getStatus());
        for (String f : new String[] {"startedCounter", "resumedCounter", "mStartedCounter", "mResumedCounter"}) {
            try {
                java.lang.reflect.Field fl = ProcessLifecycleOwner.class.getDeclaredField(f);
                fl.setAccessible(true);
                System.out.println(f + "=" + fl.get(ProcessLifecycleOwner.get()));
            } catch (NoSuchFieldException e) { }
        }
    }
}
