/*
 * Game base over Maglet that keeps a stack of up to 10 layer slots and hands each event to them
 * from the top down. Pushes and removals only mark a slot as pending; applyChanges, run after
 * every handled event, commits them, so layers can push or remove layers inside their own
 * callbacks without upsetting the dispatch loops. Event 4 must arrive first, since every other
 * event is refused until it has run. Painting blits a cached background built from paintUnder and
 * then calls paint on the top slot only. Subclasses supply the layout, the pre and post hooks and
 * the key mapping.
 */
package com.ralvidor.pykegame;

import com.ralvidor.SoftKeyManager;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.maglet.MagletCanvas;

public abstract class LayeredMaglet extends Maglet {

	public static MagletCanvas canvas;
	public long lastTime;
	/**
	 * Milliseconds gathered since the last update step; zeroed after each step and by resetTimer.
	 */
	public int accumulatedTime;
	/**
	 * Step passed to layer updates, clamped to 100; rawTime keeps the unclamped amount.
	 */
	public int stepTime;
	public int rawTime;
	public boolean exiting;
	public boolean started;

	public SoftKeyManager softKeys;
	public Layer activeLayer;
	public boolean softKeysChanged;
	public GameImage background;
	public Graphics2 backgroundGraphics;
	/**
	 * When set, the next paint has the visible layers redraw into backgroundGraphics before it is
	 * blitted.
	 */
	public boolean backgroundDirty;
	// slot states: 0 active, 1 pushed (pending), 2 removed (pending)
	public LayerSlot[] slots = new LayerSlot[10];
	/**
	 * Slots in use, pending pushes and removals included; slot objects past it are parked for
	 * reuse.
	 */
	public int size;
	/**
	 * Set by suspend so the next key or pointer release is dropped; any press clears it.
	 */
	private boolean ignoreNext = false;
	/**
	 * Number of keyDown calls per press; when zero, no layer gets keyDown.
	 */
	public int repeat;

	public LayeredMaglet() {
		exiting = false;
		started = false;
		for (int i = 0; i < slots.length; ++i) {
			slots[i] = new LayerSlot();
		}
		size = 0;

		// fetch the canvas from the maglet
		canvas = getCanvas();
	}

	public abstract void initLayout();
	public abstract void preEvent(int eventType, int arg1, int arg2, Object payload);
	public abstract void postEvent(int eventType, int arg1, int arg2, Object payload);
	public abstract int mapKey(int eventType, int arg1, int arg2, Object payload);

	@Override
	public final boolean handleEvent(final int eventType, final int arg1, final int arg2, final Object payload) {
		// After the stop event (7) every event is refused.
		if (exiting) return false;

		// wait until initialized before sending any events except for the initialize
		if (!started && eventType != 4) return false;

		boolean ret = false;
		// Before a paint with a stale background, clip its graphics to the content area above the
		// soft key bar.
		if (eventType == 1 && background != null && backgroundDirty) {
			backgroundGraphics.setClip(0, 0, getCanvasWidth(), getContentHeight());
		}

		this.preEvent(eventType, arg1, arg2, payload);

		switch (eventType) {
			case 4: // initialize
				this.softKeys = new SoftKeyManager(canvas);
				this.initLayout();
				this.lastTime = currentTimeMillis();

				// immediately start the loop
				this.setTickInterval(20L);
				started = true;
				ret = true;
				break;

			case 1: // paint
				Graphics2 g = (Graphics2) payload;
				this.updateSoftKeys();
				this.softKeys.paint(g);
				g.setClip(0, 0, getCanvasWidth(), getContentHeight());
				int ptr;
				// Finds the topmost active opaque slot; layers below it are covered, so background
				// drawing starts there, or at slot 0 if none is opaque.
				for (ptr = size - 1; ptr >= 0; --ptr) {
					if (slots[ptr].state == 0 && slots[ptr].opaque) break;
				}
				if (ptr < 0) ptr = 0;
				if (background != null) {
					if (backgroundDirty) {
						for (int i = ptr; i < size; ++i) {
							if (slots[i].state == 0) {
								slots[i].layer.paintUnder(backgroundGraphics);
							}
						}
						backgroundDirty = false;
					}
					background.draw(g, 0, 0);
				}
				// Only the top slot is painted over the background; lower layers show only through
				// their paintUnder output.
				slots[size - 1].layer.paint(g);
				break;

			case 3: // tick
				// handle all of the time operations cleanly
				long curTime = currentTimeMillis();

				// Example: if ticks each add 20 ms, the third reaches 60 and a 60 ms step runs;
				// after a 250 ms stall rawTime is 250 but stepTime is 100.
				accumulatedTime += (int) (curTime - lastTime);
				lastTime = curTime;
				if (accumulatedTime >= 50) {
					rawTime = accumulatedTime;
					if (accumulatedTime > 100) {
						accumulatedTime = 100;
					}
					stepTime = accumulatedTime;

					// apply changes to time
					for (int i = size - 1; i >= 0; --i) {
						if (slots[i].state == 0) {
							ret |= slots[i].layer.update(stepTime);
							// A layer with consumesUpdates stops updates reaching the layers
							// beneath it.
							if (slots[i].consumesUpdates) break;
						}
					}
					accumulatedTime = 0;
				}
				break;

			case 5: // suspend
				// the next key release is dropped
				ignoreNext = true;
				for (int i = size - 1; i >= 0; --i) {
					if (slots[i].state == 0) {
						ret |= slots[i].layer.onSuspend();
						// A layer with blocksLifecycle stops suspend and resume reaching layers
						// beneath it.
						if (slots[i].blocksLifecycle) break;
					}
				}
				break;

			case 6: // resume
				for (int i = size - 1; i >= 0; --i) {
					if (slots[i].state == 0) {
						ret |= slots[i].layer.onResume();
						if (slots[i].blocksLifecycle) break;
					}
				}

				// Restarts timing so the time spent suspended is not handed to layers as one step.
				this.resetTimer();
				break;

			case 7: {
				// remove and destroy every active layer
				for (int i = size - 1; i >= 0; --i) {
					if (slots[i].state == 0) {
						// removeLayer only marks the slot, so size and indices stay valid inside
						// this loop; applyChanges compacts afterwards.
						this.removeLayer(slots[i].layer, true);
					}
				}
				// now cleanup the application and exit the screen
				exiting = true;
				ret = true;
				break;
			}

			case 8: // key released
			case 22: {

				if (ignoreNext) {
					ignoreNext = false;
					break;
				}

				// mapKey turns the raw event into a layer code, or -1 to drop it; for pointer
				// events the trigger is -1 because arg1 holds a coordinate.
				int ev = this.mapKey(eventType, arg1, arg2, payload);

				if (ev != -1) {
					for (int i = size - 1; i >= 0; --i) {
						if (slots[i].state == 0) {
							ret |= slots[i].layer.keyUp(ev, eventType == 8 ? arg1 : -1);
							if (slots[i].consumesEvents) break;
						}
					}
				}
				break;
			}

			case 9: // key pressed
			case 21:
			case 23:

				ignoreNext = false;
				int ev = this.mapKey(eventType, arg1, arg2, payload);

				if (ev != -1) {
					for (int i = size - 1; i >= 0; --i) {
						if (slots[i].state == 0) {
							int code = ev;

							for (int j = 0; j < this.repeat; ++j) {
								ret |= slots[i].layer.keyDown(code, eventType == 9 ? arg1 : -1);
							}
							if (slots[i].consumesEvents) break;
						}
					}
				}
				break;

			default:
				break;
		}

		// The subclass hook runs after dispatch but before pending pushes and removals are
		// committed.
		this.postEvent(eventType, arg1, arg2, payload);

		// apply pending layer pushes and removals, then repaint unless
		// this was a paint or stop event
		ret |= this.applyChanges();
		if (ret) {
			if (eventType != 1 && eventType != 7) {
				this.requestRepaint();
			}
		}
		return ret;
	}

	public void closeAll() {
		// Queues stop event 7 through Maglet's five-argument postEvent instead of handling it now.
		this.postEvent(7, 0, 0, null, 15);
	}

	public void resetTimer() {
		this.accumulatedTime = 0;
		this.lastTime = currentTimeMillis();
	}

	public int getCanvasWidth() {
		return super.getWidth();
	}

	public int getContentHeight() {
		// Needs softKeys, which exists only after event 4.
		return super.getHeight() - softKeys.getBarHeight();
	}

	/**
	 * size must be below slots.length (10); the layer becomes active, gets onShow and is placed by
	 * order on the next applyChanges.
	 */
	public void push(Layer layer, boolean consumesEvents, boolean opaque, boolean consumesUpdates, boolean blocksLifecycle, byte order) {
		LayerSlot slot = slots[size];
		slot.layer = layer;
		slot.consumesEvents = consumesEvents;
		slot.opaque = opaque;
		slot.consumesUpdates = consumesUpdates;
		slot.blocksLifecycle = blocksLifecycle;
		slot.order = order;
		slot.state = 1;
		++size;
	}

	/**
	 * Updates every slot holding the layer, pending ones included.
	 */
	public void setFlags(Layer layer, boolean consumesEvents, boolean opaque, boolean consumesUpdates, boolean blocksLifecycle) {
		for (int i = 0; i < size; ++i) {
			if (slots[i].layer == layer) {
				LayerSlot slot = slots[i];
				slot.consumesEvents = consumesEvents;
				slot.opaque = opaque;
				slot.consumesUpdates = consumesUpdates;
				slot.blocksLifecycle = blocksLifecycle;
			}
		}
	}

	/**
	 * Marks the topmost slot holding the layer as removed; until applyChanges it stays in place
	 * but gets no events. A layer not on the stack is only destroyed.
	 */
	public void removeLayer(Layer layer, boolean destroy) {
		if (destroy) {
			layer.destroy();
		}

		for (int i = size - 1; i >= 0; --i) {
			if (slots[i].layer == layer) {
				slots[i].state = 2;
				break;
			}
		}
	}

	public boolean isActive(Layer layer) {
		for (int i = size - 1; i >= 0; --i) {
			if (slots[i].state == 0 && layer == slots[i].layer) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the highest slot whatever its state, so a layer pushed but not yet committed counts
	 * as top.
	 */
	public boolean isTop(Layer layer) {
		return slots[size - 1].layer == layer;
	}

	public Layer getBottomLayer() {
		if (size > 0) {
			return slots[0].layer;
		}
		return null;
	}


	/**
	 * Returns true if anything changed, which forces a repaint. A removal shifts later slots down,
	 * parks the freed slot object past size with state 0 for reuse, and steps i back to examine
	 * the slot shifted in. A push becomes active, gets onShow, then moves below slots with a
	 * greater order, so equal orders keep push order; example: orders [0, 2] plus a pushed 1
	 * become [0, 1, 2].
	 */
	public boolean applyChanges() {
		boolean ret = false;
		for (int i = 0; i < size; ++i) {
			LayerSlot temp = slots[i];
			if (temp.state == 2) {
				ret = true;
				temp.state = 0;
				for (int j = i + 1; j < size; ++j) {
					slots[j - 1] = slots[j];
				}
				--size;
				slots[size] = temp;
				--i;
			} else if (temp.state == 1) {
				ret = true;
				temp.state = 0;
				temp.layer.onShow();
				for (int j = i; j > 0; --j) {
					if (slots[j - 1].order <= temp.order) break;
					LayerSlot t = slots[j - 1];
					slots[j - 1] = slots[j];
					slots[j] = t;
				}
			}
		}
		return ret;
	}

	public void updateSoftKeys() {
		String left;
		String right;
		Layer current = null;
		// the soft keys of the topmost layer that takes events
		for (int i = size - 1; i >= 0; --i) {
			// Slot 0 qualifies even without consumesEvents, so the bottom layer supplies labels
			// when nothing above takes events.
			if (slots[i].state == 0 && (slots[i].consumesEvents || i == 0)) {
				current = slots[i].layer;
				break;
			}
		}
		// Labels reach the soft key manager only when the chosen layer changes or softKeysChanged
		// is set, so editing a layer's label strings also needs softKeysChanged.
		if (current != activeLayer || softKeysChanged) {
			softKeysChanged = false;
			if (current == null) {
				left = right = "";
			} else {
				left = current.leftSoftKey;
				right = current.rightSoftKey;
			}

			this.softKeys.setSoftKeyLabels(left, right);
			this.activeLayer = current;
		}
	}
}
