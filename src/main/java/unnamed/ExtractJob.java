/*
 * Holds one extract job: a source, a target, a path, an open flag and two string lists, all
 * carried through JSON by JobJsonCodec.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ExtractJob extends Job {
	private String source;
	private String target;
	private String path;
	private boolean open;
	/**
	 * Neither list has a setter, so both are filled in place. When the JSON has no such array, the
	 * list stays empty.
	 */
	private final List<String> nameList = new ArrayList<>();
	private final List<String> resultList = new ArrayList<>();

	public ExtractJob() {
		super(true);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public List<String> getNameList() {
		return nameList;
	}

	public List<String> getResultList() {
		return resultList;
	}

	@Override
	public void accept(ActionVisitor visitor) {
		visitor.visit(this);
	}
}
