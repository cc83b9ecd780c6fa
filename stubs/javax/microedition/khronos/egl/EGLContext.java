package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GPU's EGL driver, which this machine lacks: getEGL() hands out an EGL10 that
 * makes plain display, config, context and surface objects, says true to every boolean call and
 * counts eglSwapBuffers in swaps.
 */
public abstract class EGLContext {
	public static int swaps;

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
			EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return new EGLDisplay() {
					};
				case "eglChooseConfig":
					((EGLConfig[]) args[2])[0] = new EGLConfig() {
					};
					((int[]) args[4])[0] = 1;
					return true;
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
					return new EGLSurface() {
					};
				case "eglSwapBuffers":
					swaps++;
					return true;
				}
				return method.getReturnType() == boolean.class ? true : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
