package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the listener plugins of the server preferences. A plugin location
 * "classpath://a.b.Factory" names a class of the class path, created with its no-argument
 * constructor.
 */
public class MoteurPlugins {

	private static ArrayList<ListenerFactoryInterface> factories = null;
	/**
	 * Filled alongside factories, and cleared with them.
	 */
	private static final HashMap<ListenerFactoryInterface, PluginDescriptor> descriptors =
		new HashMap<ListenerFactoryInterface, PluginDescriptor>();

	/**
	 * Returns the factories of the listener plugins, loaded on the first call; null if there is
	 * none. A plugin that cannot be loaded is reported and skipped.
	 */
	public static synchronized ArrayList<ListenerFactoryInterface> getServerListenerFactories(Log log) {
		if (factories == null) {
			ArrayList<PluginDescriptor> plugins = ServerPreferences.getPreferences().getListenerPlugins();
			// A null plugin list is not cached, so the next call reads the preferences again.
			if (plugins == null)
				return null;
			factories = new ArrayList<ListenerFactoryInterface>();
			for (PluginDescriptor plugin : plugins) {
				try {
					// A ClassCastException means the class does not implement
					// ListenerFactoryInterface. It is reported and skipped like a load failure.
					ListenerFactoryInterface factory = (ListenerFactoryInterface) load(plugin);
					factories.add(factory);
					descriptors.put(factory, plugin);
				} catch (PluginException | ClassCastException e) {
					log.warning("Cannot load plugin " + plugin.getName() + ": " + e.getMessage());
				}
			}
		}
		// An empty list stays cached, so calls return null until removeServerListenerFactories.
		return factories.isEmpty() ? null : factories;
	}

	public static synchronized PluginDescriptor getPluginDescriptor(ListenerFactoryInterface factory) {
		return descriptors.get(factory);
	}

	/**
	 * Forgets the loaded factories, so that the next call reloads them from the preferences.
	 */
	public static synchronized void removeServerListenerFactories() {
		factories = null;
		descriptors.clear();
	}

	private static Object load(PluginDescriptor plugin) throws PluginException {
		if (plugin.getURI() == null || !"classpath".equals(plugin.getURI().getScheme()))
			throw new PluginException("unsupported plugin location " + plugin.getURI());
		String className = plugin.getURI().getAuthority();
		try {
			// A missing or inaccessible no-argument constructor throws a
			// ReflectiveOperationException, which becomes a PluginException.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new PluginException("cannot create " + className + ": " + e);
		}
	}
}
