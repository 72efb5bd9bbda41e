package com.brinotro.diandianmenu.task;

/**
 * Operation kinds that tasks switch on and report to callbacks; NONE is the default.
 */
public enum TaskType {
	REG, ADD, MODIFY, DELETE, LOAD, DOWDLOAD, UPLOAD, SUBMIT, UPDATE, UPDATE_ORDER, CHANGE, CHECK_OUT, URGENT, 
	
	NONE
}
