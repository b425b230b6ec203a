/*
 * Checks recalculateValue on a minimal AbstractPojo subclass that adds a single String property,
 * using metadata that Jackson parses from JSON.
 */
package com.soltedex.ruleEngine.runtime.pojo;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.Test;

public class AbstractPojoTest {

	public static class Account extends AbstractPojo {
		private String targetAssets;

		public String getTargetAssets() {
			return targetAssets;
		}

		public void setTargetAssets(String targetAssets) {
			this.targetAssets = targetAssets;
		}
	}

	@Test
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void aFieldNamedLikeTheAccessorPrefixesIsSetAndAppendedToByTheFlagOfALaterArgument() throws Exception {
		Account account = new Account();
		account.setValue("targetAssets", "gold");
		Map<String, Object> metaData = new ObjectMapper().readValue(
				"{\"args\":[{\"runtimePath\":\"account.targetAssets\"},{\"appendToList\":true}]}", Map.class);

		// The appendToList flag sits on the second argument, yet the stored gold still gets new
		// appended after a comma.
		assertEquals("gold,new", account.recalculateValue("targetAssets", "new", metaData));
	}
}
