/*
 * Tests LoggerFactory loading loggers from a descriptor that sets the output directory and
 * declares an error logger and a plain log logger, each looked up as type/name. Logging creates
 * name.log files in that directory; getLogs returns the lines as HTML font elements coloured by
 * logger type; getLogsByDate filters on the date; clearLog empties the file.
 */
package com.torririx.framework.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import javax.naming.NamingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.util.DateUtility;

class LoggerFactoryTest {

	@TempDir
	Path dir;

	/**
	 * For example logger("error", "Errors") declares JNDI name error/Errors, writing Errors.log
	 * with append enabled.
	 */
	static String logger(String type, String name) {
		return "<" + type + "><jndi-name>" + type + "/" + name + "</jndi-name><logger-name>" + name
				+ "</logger-name><append>true</append></" + type + ">";
	}

	@Test
	void loggersWriteReadAndClearTheirFiles() throws Exception {
		Path logs = Files.createDirectory(dir.resolve("logs"));
		Files.writeString(dir.resolve("logger.xml"), "<Logger-MetaData-Descriptor><logging-configuration>"
				+ "<output-dir>com.torririx.framework.log.dir=" + logs + "</output-dir>"
				+ "<log-object>" + logger("error", "Errors") + logger("log", "Events") + "</log-object>"
				+ "</logging-configuration></Logger-MetaData-Descriptor>");
		LoggerFactory factory = new LoggerFactory(dir.resolve("logger.xml").toString());
		try {
			factory.execute();
			factory.getLogger("error/Errors").log("disk full");
			factory.getLogger("log/Events").log("started");
			assertTrue(Files.exists(logs.resolve("Errors.log")));
			assertTrue(Files.exists(logs.resolve("Events.log")));

			Logger errorLogger = factory.getLogger("error/Errors");
			// Called twice with only the second result checked; the single entry expected shows
			// that repeated reads do not accumulate lines.
			errorLogger.getLogs();
			ArrayList errors = errorLogger.getLogs();
			assertEquals(1, errors.size());
			// Each line must be a bracketed timestamp, then -- and the message, wrapped in a red
			// font element for the error logger.
			assertTrue(((String) errors.get(0)).matches("<font color=\"red\"[^>]*>\\[ .* \\] -- disk full</font>"));
			assertTrue(((String) factory.getLogger("log/Events").getLogs().get(0)).startsWith("<font color=\"green\""));

			// Appends a line with another date, so the filter has a line to exclude from today's
			// list and to find by its own date.
			Files.writeString(logs.resolve("Events.log"), "[ 01/01/2000 | 10:00:00 AM ] -- old\n",
					StandardOpenOption.APPEND);
			ArrayList today = factory.getLogger("log/Events").getLogsByDate(DateUtility.getSystemDate());
			assertEquals(1, today.size());
			assertTrue(((String) today.get(0)).contains("started"));
			assertEquals(1, factory.getLogger("log/Events").getLogsByDate("01/01/2000").size());

			Logger events = factory.getLogger("log/Events");
			events.clearLog();
			// After clearing and stopping, the file must still exist and be empty; Files.size
			// would throw if it were deleted.
			events.stopLogger();
			assertEquals(0, Files.size(logs.resolve("Events.log")));
			assertThrows(NamingException.class, () -> factory.getLogger("log/Unknown"));
		} finally {
			factory.reset();
		}
	}
}
