package com.calmeto.mqttsdk.poster;

/** A unit of work run once by a TaskDispacther. */
public interface Task extends Comparable {

	void execute();
}
