package jb.activity.mbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void appResourcesResolveUnderBothRPackages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, com.jb.kdbook.R.string.app_name);
        assertEquals("MBook", context.getString(R.string.app_name));
    }
}
