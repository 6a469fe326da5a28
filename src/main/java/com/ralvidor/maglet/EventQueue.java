package com.ralvidor.maglet;

/**
 * A queued event; the static members manage the shared pool of pending events.
 */
public class EventQueue {
	int type;
	int arg1;
	int arg2;
	Object payload;
	int priority;
	long timestamp;

	public EventQueue(int type, int arg1, int arg2, Object payload, int priority) {
		this.set(type, arg1, arg2, payload, priority);
	}

	public void set(int type, int arg1, int arg2, Object payload, int priority) {
		this.type = type;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.payload = payload;
		this.priority = priority;
		this.timestamp = System.currentTimeMillis();
	}

	public void init() {
		this.type = -1;
		this.arg1 = -1;
		this.arg2 = -1;
		this.payload = null;
		this.priority = -1;
		this.timestamp = 0;
	}

	// helper functions for the event pool
	private static boolean isBefore(int a, int b) {
		return events[a].priority < events[b].priority || 
				(events[a].priority == events[b].priority &&
				EventQueue.sequences[a] > EventQueue.sequences[b]);
	}
	
	private static void swapEntries(int a, int b) {
		// swap the events
		EventQueue eventA = events[a];
		events[a] = events[b];
		events[b] = eventA;
		// swap the sequence numbers
		int seqA = sequences[a];
		sequences[a] = sequences[b];
		sequences[b] = seqA;
	}
	
	private static final Object lock = new Object();
	private static EventQueue[] events;
	private static EventQueue spare;
	private static int size;
	
	// insertion order of each slot, used to break priority ties
	private static int[] sequences;
	private static int sequenceCounter;

	public static void initPool(int capacity) {
		synchronized (lock) {
			events = new EventQueue[capacity];
			for (int i = 0; i < capacity; i++) {
				events[i] = new EventQueue(-1,-1,-1,null,-1);
			}
			
			spare = new EventQueue(-1,-1,-1,null,-1);

			size = 0;

			// also need to initialize the sequences for the tie breakers
			sequences = new int[capacity];
			sequenceCounter = 0;
		}
	}

	public static boolean isEmpty() {
		synchronized (lock) {
			return size == 0;
		}
	}

	public static void add(int type, int arg1, int arg2, Object payload, int priority, int maxSameType) {
		synchronized (lock) {
			// if only a limited number of events of this type may be pending
			if (maxSameType > 0) {
				// skip it when that many are already queued
				int existing = 0;
				for (int i = 0; i < events.length; i++) {
					if (events[i].type < 0) {
						break;
					} else if (events[i].type == type) {
						existing++;
					}
				}

				if (existing >= maxSameType) {
					return;
				}
			}

			if (size >= events.length) {
				return;
			}
			
			// increment now and set the value in the same statement
			sequences[size] = ++sequenceCounter;
			// reuse the preallocated slot
			events[size++].set(type, arg1, arg2, payload, priority);
		}
	}

	public static boolean contains(int type) {
		synchronized (lock) {
			// scan for exact type match
			for (int i = 0; i < events.length; i++) {
				if (events[i].type < 0) {
					return false;
				} else if (events[i].type == type) {
					return true;
				}
			}
			return false;
		}
	}

	public static void keepOnlyType(int type) {
		synchronized (lock) {
			int counter = 0;
			size = 0;
			// iterate over all of the entries
			for (int i = 0; i < events.length; i++) {
				// save only those which match the exact type
				if (events[i].type == type) {
					swapEntries(counter++, i);
					size++;
				} else {
					// otherwise make sure they are reset
					events[i].init();
				}
			}
			if (size == 0) {
				// make sure the placeholder is reset
				spare.init();
				sequenceCounter = 0;
			}
		}
	}

	public static void removeType(int type) {
		synchronized (lock) {
			for (int i = 0; i < size; i++) {
				if (events[i].type == type) {
					swapEntries(i, size - 1);
					events[size-1].type = -1;
					size--;
					// check the entry swapped into this slot as well
					i--;
				}
			}
		}
	}

	public static void removeMatching(int type, int arg1, int arg2) {
		synchronized (lock) {
			for (int i = 0; i < size; i++) {
				if (events[i].type == type && events[i].arg1 == arg1 && events[i].arg2 == arg2) {
					swapEntries(i, size - 1);
					events[size-1].type = -1;
					size--;
					// check the entry swapped into this slot as well
					i--;
				}
			}
		}
	}

	public static EventQueue pollBest() {
		synchronized (lock) {
			// select the best value and place it at the end
			int best = 0;
			for (int i = 1; i < size; i++) {
				if(isBefore(best, i)) {
					best = i;
				}
			}
			swapEntries(best, size-1);
			
			// store the data into the spare, which is returned
			spare.set(events[size-1].type, events[size-1].arg1, events[size-1].arg2, events[size-1].payload, events[size-1].priority);

			// only now that the data has been extracted, remove the entry
			events[size-1].type = -1;
			size--;
			
			return spare;
		}
	}
}
