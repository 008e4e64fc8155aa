/*
 * Holds the settings of one compression job: source paths, a target, a format name, an encryption
 * flag and a volume size. JobJsonCodec reads and writes all of them, and accept dispatches the job
 * to the visitor's CompressJob overload.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CompressJob extends Job {
	private String target;
	private String format;
	private boolean encrypted;
	private long volumeSize;
	/**
	 * This is a live, mutable list with no setter, so callers and the JSON loader fill it in
	 * place.
	 */
	private final List<String> sources = new ArrayList<>();

	public CompressJob() {
		super(true);
	}

	public List<String> getSources() {
		return sources;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public long getVolumeSize() {
		return volumeSize;
	}

	public void setVolumeSize(long volumeSize) {
		this.volumeSize = volumeSize;
	}

	@Override
	public void accept(ActionVisitor visitor) {
		visitor.visit(this);
	}
}
