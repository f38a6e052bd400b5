// Stand-in for the Bukkit API: registers listeners and passes each event to the handlers that take it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Listener listener, Method method, Plugin plugin){}
	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin){
		for(Method method : listener.getClass().getMethods()){
			if(method.isAnnotationPresent(EventHandler.class)){
				handlers.add(new Handler(listener, method, plugin));
			}
		}
	}
	public void callEvent(Object event) throws IllegalAccessException {
		// Handlers run in registration order, whereas Bukkit orders them by priority.
		for(Handler h : handlers){
			if(h.method.getParameterTypes()[0].isInstance(event)){
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException e) {
					h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getDescription().getName(), e.getCause());
				}
			}
		}
	}
}
