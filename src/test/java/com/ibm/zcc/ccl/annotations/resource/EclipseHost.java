package com.ibm.zcc.ccl.annotations.resource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * The Eclipse host for the tests and the example: Equinox with core.resources and JDT from the
 * class path, and this plug-in (target/classes) with its test fragment (target/test-classes).
 * As a JUnit runner it boots the host once per JVM on a new workspace under target/ and runs the
 * test class loaded through the plug-in bundle. As a program its arguments are the workspace
 * folder, then a class of the bundle whose main is called with the rest.
 */
public class EclipseHost extends Runner {

	private static Bundle plugin = null;

	private Runner runner;

	public EclipseHost(Class testClass) throws Exception {
		if (plugin == null)
			boot(Files.createTempDirectory(new File("target").toPath(), "test-workspace").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
		runner = new BlockJUnit4ClassRunner(plugin.loadClass(testClass.getName()));
	}

	public Description getDescription() {
		return runner.getDescription();
	}

	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}

	private static void boot(File workspace) throws Exception {
		Map props = new HashMap();
		props.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
		props.put("osgi.configuration.area", new File(workspace.getAbsoluteFile(), ".configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.parentClassloader", "fwk"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("org.osgi.framework.bootdelegation", //$NON-NLS-1$
				"org.junit.*,junit.*,org.hamcrest.*,org.eclipse.jst.common.internal.annotations.core"); //$NON-NLS-1$
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);

		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")); //$NON-NLS-1$ //$NON-NLS-2$
		List bundles = new ArrayList();
		String[] entries = classPath.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			try {
				Bundle bundle = context.installBundle("reference:" + new File(entries[i]).toURI()); //$NON-NLS-1$
				if (bundle.getSymbolicName() == null)
					bundle.uninstall();
				else if (bundle.getHeaders().get("Fragment-Host") == null) //$NON-NLS-1$
					bundles.add(bundle);
			} catch (BundleException e) {
				// the framework's own jar
			}
		}
		// Declarative Services first: the content types, and so the workspace, wait for it.
		for (Iterator i = bundles.iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if (bundle.getSymbolicName().equals("org.apache.felix.scr")) //$NON-NLS-1$
				bundle.start();
		}
		for (Iterator i = bundles.iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			try {
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			} catch (BundleException e) {
				// a bundle that cannot resolve here, such as the annotations core
			}
			if (bundle.getSymbolicName().equals(ResourcePlugin.PLUGIN_ID))
				plugin = bundle;
		}
	}

	public static void main(String[] args) throws Exception {
		boot(new File(args[0]));
		plugin.loadClass(args[1]).getMethod("main", String[].class) //$NON-NLS-1$
				.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
		EclipseStarter.shutdown();
		System.exit(0);
	}
}
