package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.log.GenerationLog;

public class HeadlessGenerationLogTest {

	@Test
	public void errorCountCountsOnlyErrors() {
		GenerationLog log = new GenerationLog();
		assertEquals(0, log.ErrorCount());
		log.NewLogEntry(0, "Configuration", "done");
		log.NewLogEntry(2, "License Check", "refused, generation continues");
		log.NewLogEntry(3, "Ada", "note");
		log.NewLogEntry(1, "Generate Project Files", "failed");
		log.NewLogEntry(1, "Exception", "failed");
		assertEquals(2, log.ErrorCount());
		assertEquals("License Check", log.getEntries().get(1).title);
	}
}
