package com.evsara.apphelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as GameTestSupport does, printing the log, then makes the game's calls into
 * SNSGameHelper given in -Dcommands ("method arg ...; method ..."), printing each result. Not a
 * test: run it alone with `mvn test -Dtest=GameConsole -Dcommands="..."`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		GameTestSupport.startGame();
		for (String command : System.getProperty("commands", "").split(";")) {
			List<String> words = new ArrayList<String>();
			Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
			while (m.find())
				words.add(m.group(1) != null ? m.group(1) : m.group(2));
			if (words.isEmpty())
				continue;
			System.out.println("> " + command.trim());
			Object result = call(words.get(0), words.subList(1, words.size()));
			GameTestSupport.idle(1500);
			System.out.println("= " + result);
		}
	}

	/** Calls the helper method of that name whose parameters take the arguments. */
	private static Object call(String name, List<String> args) throws Exception {
		for (Method method : SNSGameHelper.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size())
				continue;
			Object[] values = new Object[types.length];
			try {
				for (int i = 0; i < types.length; i++)
					values[i] = convert(args.get(i), types[i]);
			} catch (IllegalArgumentException e) {
				continue;
			}
			Object result = method.invoke(SNSGameHelper.getHelper(), values);
			return method.getReturnType() == void.class ? "(void)" : result;
		}
		return "no method " + name + " taking " + args;
	}

	private static Object convert(String text, Class<?> type) {
		if (type == String.class)
			return text;
		if (type == int.class)
			return Integer.parseInt(text);
		if (type == long.class)
			return Long.parseLong(text);
		if (type == float.class)
			return Float.parseFloat(text);
		if (type == double.class)
			return Double.parseDouble(text);
		if (type == boolean.class && Arrays.asList("true", "false").contains(text))
			return Boolean.parseBoolean(text);
		throw new IllegalArgumentException(type.getName());
	}
}
