package com.brinotro.diandianmenu.task;

/**
 * Carries a background result, or the exception caught while producing it, to onPostExecute.
 */
public final class TaskResult {
	Object result = null;
	Exception exception = null;
	TaskType type;
}
