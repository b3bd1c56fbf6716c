/*
 * Keeps one named record of a record store in a buffer across an open-then-commit cycle. open
 * scans the records, reading each one's leading name into a shared byte array until one matches,
 * and remembers that record's id or -1. While open, callers read through getInputStream or write
 * through getOutputStream; both return null otherwise. commit stores the written bytes, replacing
 * the matched record or adding a new one, then closes the streams so open can run again.
 */
package bowling;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Reads and writes one named record of a record store. The first UTF
 * string of each record holds its name.
 */
public class RecordBuffer {
    private boolean readMode;
    private boolean open;
    private ByteArrayOutputStream byteBuffer;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private String recordName;
    private RecordStore store;
    /**
     * Id of the record whose name matched during open, or -1 when none did, which makes commit add
     * a new record instead of replacing one.
     */
    private int recordId;

    public RecordBuffer(RecordStore store, String recordName) {
        if (store == null) {
            throw new IllegalArgumentException("store is null");
        } else if (recordName != null && recordName.length() != 0) {
            this.store = store;
            this.recordName = recordName;
        } else {
            throw new IllegalArgumentException("recordName is null or empty");
        }
    }

    public boolean commit() {
        if (!this.open) {
            return false;
        } else {
            boolean result;
            try {
                // In read mode nothing is stored; commit only closes the streams.
                if (!this.readMode) {
                    // Flushing before toByteArray makes sure bytes still held by the data stream
                    // reach the array.
                    this.outputStream.flush();
                    byte[] data = this.byteBuffer.toByteArray();
                    if (this.recordId == -1) {
                        this.store.addRecord(data, 0, data.length);
                    } else {
                        this.store.setRecord(this.recordId, data, 0, data.length);
                    }
                }

                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }

                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }

                result = true;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // The buffer ends closed even when storing fails, so a failed commit needs a fresh
                // open before the streams are handed out again.
                this.open = false;
            }

            return result;
        }
    }

    public DataInputStream getInputStream() {
        return !this.open ? null : this.inputStream;
    }

    public DataOutputStream getOutputStream() {
        return !this.open ? null : this.outputStream;
    }

    /**
     * Returns false if already open or the store cannot be scanned. When readMode is false, a new
     * output stream is started with the name as its first UTF string.
     */
    public boolean open(boolean readMode) {
        if (this.open) {
            return false;
        } else {
            this.readMode = readMode;

            try {
                RecordEnumeration records = this.store.enumerateRecords(null, null, false);
                byte[] buffer = new byte[100];
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                this.inputStream = new DataInputStream(byteStream);
                if (!this.readMode) {
                    this.byteBuffer = new ByteArrayOutputStream();
                    this.outputStream = new DataOutputStream(this.byteBuffer);
                    this.outputStream.writeUTF(this.recordName);
                }

                this.recordId = -1;

                while(records.hasNextElement()) {
                    int id = records.nextRecordId();
                    int size = this.store.getRecordSize(id);
                    // A record larger than the buffer replaces it with one 40 bytes larger than
                    // needed, e.g. a 250-byte record gives 290 bytes, and the stream is rebuilt
                    // over the new array.
                    if (size > buffer.length) {
                        buffer = new byte[size + 40];
                        this.inputStream = new DataInputStream(new ByteArrayInputStream(buffer));
                    }

                    this.store.getRecord(id, buffer, 0);
                    // Moves the stream back to the start of the array, since its mark defaults to
                    // position 0, so readUTF reads this record's name rather than continuing from
                    // the previous one.
                    this.inputStream.reset();
                    // On a match the stream is left just after the name, so reads through
                    // getInputStream start at the record's next field.
                    if (this.inputStream.readUTF().equals(this.recordName)) {
                        this.recordId = id;
                        break;
                    }
                }
                records.destroy();
            } catch (Exception e) {
                // A scan that fails cannot tell whether the record exists, so the buffer stays
                // closed.
                e.printStackTrace();
                return false;
            }

            // When readMode is true, open fails unless a record with this name already exists.
            if (this.readMode && this.recordId == -1) {
                return false;
            } else {
                this.open = true;
                return true;
            }
        }
    }
}
