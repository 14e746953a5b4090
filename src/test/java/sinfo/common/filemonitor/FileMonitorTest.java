/*
 * Registers a file-existence monitor on the FileMonitor singleton, waits for its action after the
 * file is created, then shows that a second monitor on the same file is refused. The finally block
 * removes the monitor so the shared singleton is not left watching after the test.
 */
package sinfo.common.filemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sinfo.common.exceptions.SystemException;

public class FileMonitorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void callsItsActionWhenTheWatchedFileAppears() throws Exception {
		File flag = new File(tmp.getRoot(), "flag.txt");
		BlockingQueue<String> seen = new ArrayBlockingQueue<String>(10);
		FileMonitor.instance().registerFileExistenceMonitor(flag.getPath(), 1, seen::offer);
		try {
			// Nothing may be reported while the file is still absent.
			assertEquals(null, seen.poll(1500, TimeUnit.MILLISECONDS));
			assertTrue(flag.createNewFile());
			// the interval is in minutes: the first check runs a minute after registering
			assertEquals(null, seen.poll(55, TimeUnit.SECONDS));
			// Together with the previous wait this allows about 65 seconds; the action receives
			// the absolute path even though the monitor was registered with the plain path.
			assertEquals(flag.getAbsolutePath(), seen.poll(10, TimeUnit.SECONDS));
			try {
				// A monitor of the other kind still counts as a duplicate, since the rejection is
				// per file.
				FileMonitor.instance().registerFileNonExistenceMonitor(flag.getPath(), 1, seen::offer);
				throw new AssertionError("a second monitor of one file was accepted");
			} catch (SystemException expected) {
				assertTrue(expected.getMessage().startsWith("duplicated monitor for file"));
			}
		} finally {
			FileMonitor.instance().removeFileMonitor(flag.getPath());
		}
	}
}
