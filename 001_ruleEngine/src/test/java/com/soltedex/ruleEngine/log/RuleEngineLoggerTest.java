/*
 * Checks that the runtime sends its own log lines to whatever log action is registered for
 * ActionType.LOG. A JDK dynamic proxy implements ILogAction and records every call as the method
 * name followed by its first argument. Registering an empty rule set then makes the runtime log a
 * start line and a warning, and both are looked up after the context has closed.
 */
package com.soltedex.ruleEngine.log;

import static org.junit.Assert.assertTrue;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.ILogAction;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RuleEngineLoggerTest {

	@Test
	public void aRegisteredLogActionReceivesTheEngineLog() {
		final List<String> logged = new ArrayList<String>();
		IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> factory = (name, dataStore, parameters) ->
				(ILogAction) Proxy.newProxyInstance(ILogAction.class.getClassLoader(), new Class<?>[] { ILogAction.class },
						(proxy, method, args) -> logged.add(method.getName() + " " + args[0]));

		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("classpath*:META-INF/spring/runtime-context.xml")) {
			RuleEngineRuntimeImpl runtime = (RuleEngineRuntimeImpl) context.getBean("ruleEngineRuntimeLocal");
			// Registered before registerRuleSet so that the log lines of that call reach the
			// proxy.
			runtime.registerActionFactory(ActionType.LOG, factory);
			runtime.registerRuleSet("Orders", "");
		}

		// Each expected entry is the proxy method name, the current thread, the class in brackets,
		// the runtime method and the message.
		assertTrue(logged.toString(), logged.contains("asInfo " + Thread.currentThread()
				+ " [com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl] registerRuleSet RuleSet:Orders started"));
		assertTrue(logged.toString(), logged.contains("asWarning " + Thread.currentThread()
				+ " [com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl] registerRuleSet RuleSet:Orders nothing to register. Payload is empty"));
	}
}
