/**
 * In each row, element 0 is a type code, where -100 marks the end. table[0][0] names the flag slot
 * that receives the selection.
 */
public final class SequenceCursor {
    public short[][] table = null;
    public String[] names = null;
    public short index = 0;
    public byte subIndex = 0;
    private boolean done = false;

    public SequenceCursor() {
        this.reset();
    }

// This method resets the index, subIndex, and done status
	public final void reset() {
		// Reset the index and subIndex to 0
		this.index = 0;
		this.subIndex = 0;
		// Set the done status to false
		this.done = false;
	}

	public final void process() {
		// Check if the current row of the table is the end marker
		if (this.table[this.index][0] == -100) {
			// If it is, move to the row after the marker
			this.index++;
			// Store the selected value of that row into the flag slot named by the first row
			if (this.table[0][0] >= 0) {
				try {
					// The row after the marker is read at subIndex. Errors from a bad slot or row
					// are printed and ignored, so the event still ends.
					MainCanvas.instance.eventFlags[this.table[0][0]] = this.table[this.index][this.subIndex];
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			// Clear the event and current script
			MainCanvas.instance.eventRunning = false;
			MainCanvas.instance.scriptIndex = 0;
			return;
		}

		if (!this.done) {
			// Queue scripts until one that has to wait is reached
			while (!this.done && this.table[this.index][0] != -100) {
				// A nonzero code queues one script and sets done, which holds the cursor until
				// advance or setIndex clears it. A zero code queues its script and moves on.
				if (this.table[this.index][0] < 0) {
					if (!this.done) {
						// If it is not done, set the done value to true
						this.done = true;
						EventScript script;
						(script = new EventScript()).loadScript(this.table[this.index]);
						MainCanvas.instance.effectList.addElement(script);
					}
				} else if (this.table[this.index][0] == 0) {
					// A zero entry is queued and the cursor moves on at once
					EventScript script;
					(script = new EventScript()).loadScript(this.table[this.index]);
					MainCanvas.instance.effectList.addElement(script);
					this.advance();
				} else if (!this.done) {
					this.done = true;
					EventScript script;
					(script = new EventScript()).loadScript(this.table[this.index]);
					MainCanvas.instance.effectList.addElement(script);
				}
			}
		}
	}

    public final void advance() {
        this.index++;
        this.done = false;
    }

    /**
     * The cursor always moves at least one row and needs a -100 row ahead, or indexing fails.
     */
    public final void skipToMarker() {
        do {
            this.index++;
        } while(this.table[this.index][0] != -100);
        this.done = false;
    }

    public final void setIndex(short newIndex) {
        this.index = newIndex;
        this.done = false;
    }
}
