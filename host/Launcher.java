import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Eclipse the way its native launcher does: the workbench ends the splash through the
 * handler, which must not be null.
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, new Runnable() {
			public void run() {
			}
		});
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
	}
}
