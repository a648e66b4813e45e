package branobex.xml;

import com.biliruben.tools.xml.BreadCrumbHandler;

import java.util.List;

public abstract class FilteringXmlTransformer extends AbstractXMLTransformer {
	private BreadCrumbHandler.MatchMode _mode;
	private List<String> _filters;
	private int _startLevel;
	private int _stopLevel;
	private FilterMode _filterMode;
	
	private enum FilterMode { Filter, Level };
	
	public FilteringXmlTransformer (List<String> elementFilter, BreadCrumbHandler.MatchMode matchMode) {
		this._filters = elementFilter;
		this._mode = matchMode;
		this._filterMode = FilterMode.Filter;
	}
	
	/**
	 * Filters elements by xml nest level.
	 * @param startLevel start of the nest levels; inclusive.
	 * @param stopLevel end of the nest levels; inclusive.  0 will
	 * include all nest levels
	 */
	public FilteringXmlTransformer (int startLevel, int stopLevel) {
		this._startLevel = startLevel;
		this._stopLevel = stopLevel;
		_filterMode = FilterMode.Level;
	}

	@Override
	public boolean includeElement() {
		switch (_filterMode) {
		case Filter: {
			boolean includeElement = false;
			for (String filter : _filters) {
				// Once one filter matches, the remaining filters are not checked.
				if (! includeElement) {
					includeElement = matchBreadCrumb(_mode, filter);
				}
			}
			return includeElement;
		}
		case Level: {
			// A stopLevel of 0 includes every level and ignores startLevel.
			if (_stopLevel == 0) {
				return true;
			}
			// adding an additional level since we start at 0
			int level = getLevel() + 1;
			if (level >= _startLevel && level <= _stopLevel) {
				return true;
			}
			return false;
		}
		}
		return false;
	}
}
