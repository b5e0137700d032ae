/*
 * Runs the image SDK's render loop on a pool thread that run submits; setImageSDK must be called
 * first. The action creates the EGL display and the SDK. It then repeatedly takes render methods
 * from the SDK, runs each one that is not cancelled with the SDK's renderer pointer, and reports
 * each as finished. When no task is queued, it waits on the SDK's new-task event. Once the SDK
 * status reaches the quit value, it destroys the SDK and releases the display.
 */
package us.renbenix.androidsdk;

import android.util.Log;

public class PGGLThreadEx{
	private static final String TAG = PGGLThreadEx.class.getSimpleName();
	private PGImageSDKEx imageSDK = null;
	public void setImageSDK(PGImageSDKEx m){
		imageSDK = m;
	}

	private Runnable mAction = new Runnable()
	{
		@Override
		public void run()
		{
			// 先创建Display
			if (imageSDK != null && imageSDK.createEGLDisplay())
			{
				// 先进行SDK的创建、初始化等
				imageSDK.create();
				// Holds a task fetched under the event lock so the next inner pass runs it instead
				// of losing it.
				PGRendererMethod pending = null;

				while (true)
				{
					boolean bQuit = false;

					while (true)
					{
						// 检测SDK若是已经被关闭
						if (imageSDK.getSDKStatus() == 268435458)
						{
							bQuit = true;
							break;
						}

						// 取到当前任务
						PGRendererMethod renderActionEx = pending != null ? pending : imageSDK.getRenderMethod();
						pending = null;
						// 当前无任务则等待任务
						if (renderActionEx == null)
						{
							break;
						}

						// 检测当前任务是否被取消
						if (!renderActionEx.needCancel())
						{
							renderActionEx
									.setRendererPointer(imageSDK.getRenderPointer());
							// 进行任务处理
							renderActionEx.rendererAction();
						}

						// 进行任务完成后处理
						imageSDK.onRenderActionFinished(renderActionEx);
					}

					if (bQuit)
					{
						imageSDK.destroy();
						imageSDK.releaseEGLDisplay();

						System.gc();
						return;
					}

					// 当前在没拿到任务则阻塞，等待观察者事件通知
					synchronized (imageSDK.getNewTaskEvent())
					{
						try
						{
							// Re-checking status and queue under the lock avoids waiting when a
							// task or quit arrived after the inner loop emptied.
							if (imageSDK.getSDKStatus() != 268435458
									&& (pending = imageSDK.getRenderMethod()) == null)
							{
								imageSDK.getNewTaskEvent().wait();
							}
						}
						catch (InterruptedException e)
						{
							// An interrupt is only logged; the outer loop simply continues.
							e.printStackTrace();
						}
					}
				}
			}

			// Reached only when no SDK was set or display creation failed.
			Log.e(TAG, "SDK Thread is failed!!!");
		}
	};

	public void run()
	{
		PGThreadPool.getInstance().execute(mAction);
	}
}
