/*
 * Builds a renderer tree for a GC report, or for a configuration-only report, from a GcReportNode
 * tree. getReport chooses the collection from the name's last element and loads it.
 * getRendererNode then resets the per-render fields and walks the tree recursively through
 * getRendererNodeImpl, which dispatches on node type. All recursive calls of one render share
 * firstSection, currentMargin and the icon cache. currentMargin adds up the indentation of nested
 * sections and notes, so HTML charts shrink to fit the remaining width.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.StyleNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle.Align;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPieChartNode;
import com.sap.jvm.profiling.presentation.typed.TypedReportProvider;
import com.sap.jvm.profiling.presentation.typed.gc.Elements;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.Elements.CreateConfigurationReportCollection;
import com.sap.jvm.profiling.snapshot.gc.Elements.CreateReportCollection;
import com.sap.jvm.profiling.snapshot.gc.GcReportCollection;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.AccBarChart;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.FormattedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Icon;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.LegendBox;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Link;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.MultiChildNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Note;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.PercentageBar;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.PieChart;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Section;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Table;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChartNodeInitializer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode.DisplayFormatHint;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GC report provider
 */
public final class GcReportProvider extends TypedReportProvider implements GcProvider
{
	/**
	 * Total pixel width that the HTML chart sizes are fitted into, before nested margins are
	 * subtracted.
	 */
	public static final int DESIRED_REPORT_WIDTH = 800;
	/**
	 * Indentation added by each nested section or note. currentMargin grows by this amount per
	 * nesting level.
	 */
	public static final int SECTION_MARGIN = 20;
	private final GcSnapshot snapshot;
	/**
	 * the title of the first section is styled differently
	 */
	private boolean firstSection;
	/**
	 * Sum of the margins of the sections and notes that enclose the node being rendered. It goes
	 * back to 0 once each one returns.
	 */
	private int currentMargin;

	public GcReportProvider(ResourceName name)
	{
		super(name, getTitle(name), "views/report_view.gif");
		this.snapshot=(GcSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
	}

	private static String getTitle(ResourceName name)
	{
		ResourceNameElement createElement=name.getLastElement();
		if(createElement instanceof Elements.CreateGcConfigurationReportProvider)
		{
			return I18n._t(I18n.TextType.XTBS, "GC Configuration");
		}
		return I18n._t(I18n.TextType.XTBS, "GC Report");
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.typed.TypedReportProvider#getReport(com.sap.jvm.profiling.presentation
	 *      .description.DescriptionViewer, com.sap.jvm.profiling.resource.ProgressReporter)
	 */
	@Override
	public RendererNode getReport(final DescriptionViewer viewer, ProgressReporter reporter) throws IOException
	{
		ResourceNameElement createElement=getResourceName().getLastElement();
		// A CreateGcConfigurationReportProvider element selects the configuration collection. Any
		// other last element selects the full report collection, which matches the title chosen in
		// getTitle.
		boolean justConfiguration=createElement instanceof Elements.CreateGcConfigurationReportProvider;
		ResourceName baseName=getResourceName().stripLastElement();
		ResourceName collectionName=baseName.addElement(justConfiguration?new CreateConfigurationReportCollection():new CreateReportCollection());
		GcReportCollection collection=(GcReportCollection)collectionName.getResourceManager().get(collectionName, reporter);
		return getRendererNode(viewer, collection.getReportRoot());
	}

	private RendererNode getRendererNode(final DescriptionViewer viewer, GcReportNode node)
	{
		// The state is reset so that each render starts with the first-title style and no
		// indentation.
		firstSection=true;
		currentMargin=0;
		// The cache is cleared before and after the walk, so image nodes are only shared within
		// one render.
		imageNodeCache.clear();
		RendererNode result=getRendererNodeImpl(viewer, node);
		imageNodeCache.clear();
		return result;
	}

	private RendererNode getRendererNodeImpl(final DescriptionViewer viewer, GcReportNode node)
	{
		if(node instanceof Section)
		{
			return getSectionNode(viewer, (Section)node);
		}
		if(node instanceof FormattedText)
		{
			FormattedText text=(FormattedText)node;
			// Wrappers are applied in order: bold innermost, then italic, then size, then colour
			// outermost. Colour is applied only when getRgb is 0 or more.
			RendererNode result=replace(viewer, text.getText());
			if(text.isBold())
			{
				result=viewer.newChangeBoldNode(true, result);
			}
			if(text.isItalic())
			{
				result=viewer.newChangeItalicsNode(true, result);
			}
			if(text.getFontSizeIncrease()!=0)
			{
				result=viewer.newFontSizeChangeNode(text.getFontSizeIncrease(), result);
			}
			if(text.getRgb()>=0)
			{
				result=viewer.newColorNode(text.getRgb(), -1, -1, -1, -1, -1, -1, result);
			}
			return result;
		}
		if(node instanceof Text)
		{
			return replace(viewer, ((Text)node).getText());
		}
		if(node instanceof Icon)
		{
			return getIconNode(viewer, (Icon)node);
		}
		if(node instanceof PercentageBar)
		{
			return getPercentageBar(viewer, (PercentageBar)node);
		}
		if(node instanceof Paragraph)
		{
			// Paragraph children are laid out as lines. Note reuses the same layout below.
			return getParagraphNode(viewer, (MultiChildNode)node);
		}
		if(node instanceof Note)
		{
			// The margin is raised while the note's content renders, so charts inside the note fit
			// the narrower width.
			currentMargin+=SECTION_MARGIN;
			RendererNode content=getParagraphNode(viewer, (MultiChildNode)node);
			String title=((Note)node).getTitle();
			RendererNode note=viewer.newStyleNode(content, RendererStyle.NOTE);
			// The bold title paragraph is added only for a non-null, non-empty title, and it is
			// placed before the styled content.
			if(title!=null&&title.length()>0)
			{
				RendererNode titleNode=viewer.newParagraphNode(viewer.newChangeBoldNode(true, viewer.newTextNode(title)));
				note=viewer.newMultiChildNode(titleNode, note);
			}
			note=viewer.newMarginNode(note, new Margin(SECTION_MARGIN));
			currentMargin-=SECTION_MARGIN;
			return note;
		}
		if(node instanceof Table)
		{
			return getTableNode(viewer, (Table)node);
		}
		if(node instanceof ComposedText)
		{
			ComposedText formatted=(ComposedText)node;
			RendererNode[] arguments=getChildren(viewer, formatted);
			return replace(viewer, formatted.getTextPattern(), arguments);
		}
		if(node instanceof Link)
		{
			Link linkNode=(Link)node;
			// The child is rendered first and then wrapped in the link.
			RendererNode child=getRendererNodeImpl(viewer, linkNode.getChild());
			return link(viewer, linkNode.getLocation(), linkNode.getOptions(), child);
		}
		if(node instanceof PieChart)
		{
			return getPieNode(viewer, (PieChart)node);
		}
		if(node instanceof AccBarChart)
		{
			return getBarChartNode(viewer, (AccBarChart)node);
		}
		// This check must follow ComposedText, Paragraph, Note and similar types. They are
		// MultiChildNodes too, and testing this first would bypass their special rendering.
		if(node instanceof MultiChildNode)
		{
			//MultiChildNodes must be handled last as ComposedTexts etc. 
			//are multi child nodes but have special rendering
			RendererNode[] resultChildren=getChildren(viewer, (MultiChildNode)node);
			return viewer.newMultiChildNode(resultChildren);
		}
		// Any node type not matched above renders as null.
		return null;
	}

	private RendererNode getParagraphNode(DescriptionViewer viewer, MultiChildNode node)
	{
		RendererNode lines[]=getChildren(viewer, node);
		// No children gives a bare line break, and one child gives a plain paragraph.
		if(lines.length==0)
		{
			return viewer.newLineBreakNode();
		}
		if(lines.length==1)
		{
			return viewer.newParagraphNode(lines[0]);
		}
		// Breaks go between lines only. For 3 lines the list is a, br, b, br, c, which is 5 =
		// 3*2-1 entries.
		ArrayList<RendererNode> resultChildren=new ArrayList<RendererNode>(lines.length*2-1);
		for(int i=0;i<lines.length;i++)
		{
			resultChildren.add(lines[i]);
			if(i<lines.length-1)
			{
				resultChildren.add(viewer.newLineBreakNode());
			}
		}
		return viewer.newParagraphNode(viewer.newMultiChildNode(resultChildren.toArray(new RendererNode[resultChildren.size()])));
	}

	private RendererNode getSectionNode(final DescriptionViewer viewer, Section section)
	{
		GcReportNode[] children=section.getChildren();
		Icon icon=section.getIcon();
		RendererNode title=viewer.newTextNode(section.getTitle());
		if(icon!=null)
		{
			StyleNode iconNode=viewer.newStyleNode(getIconNode(viewer, icon), RendererStyle.IMG);
			title=viewer.newMultiChildNode(iconNode, viewer.newTextNode("  "), title);
		}
		// Only the first section rendered since the reset gets FIRST_TITLE. The flag is cleared
		// before the children render, so nested sections get TITLE.
		title=viewer.newStyleNode(title, firstSection?RendererStyle.FIRST_TITLE:RendererStyle.TITLE);
		firstSection=false;
		// The margin is raised before the children render so that their chart widths shrink. It is
		// lowered after the margin node is built.
		currentMargin+=SECTION_MARGIN;
		RendererNode contentNodes[]=new RendererNode[children.length];
		for(int i=0;i<children.length;i++)
		{
			contentNodes[i]=getRendererNodeImpl(viewer, children[i]);
		}
		RendererNode content=viewer.newMultiChildNode(contentNodes);
		content=viewer.newMarginNode(content, new Margin(SECTION_MARGIN));
		currentMargin-=SECTION_MARGIN;
		return viewer.newMultiChildNode(title, content);
	}

	private RendererNode getPieNode(final DescriptionViewer viewer, PieChart pie)
	{
		final PieChartNode result=viewer.newPieChartNode();
		if(result instanceof HTMLPieChartNode)
		{
			// With 40 pixels of margin, the width is 800-40=760 and the height is 760*2/5=304.
			int width=DESIRED_REPORT_WIDTH-currentMargin;
			int heigth=width*2/5;
			((HTMLPieChartNode)result).setBounds(width, heigth);
		}
		result.setAltTag(pie.getAltTag());
		PieGraphDataSet dataSet=new PieGraphDataSet(pie.getTitle());
		for(int i=0;i<pie.size();i++)
		{
			dataSet.addValue(pie.getValue(i), pie.getLabel(i), new Color(pie.getColor(i)));
		}
		// Slices start at 90 degrees and run clockwise.
		dataSet.setStartAngle(90);
		dataSet.setRotateCW(true);
		result.setData(dataSet);
		result.setLegendEnabled(true);
		return result;
	}

	private RendererNode getBarChartNode(final DescriptionViewer viewer, AccBarChart barChart)
	{
		final BarChartNode result=viewer.newBarChartNode();
		final boolean horizontal=barChart.isHorizontal();
		if(result instanceof HTMLBarChartNode)
		{
			if(horizontal)
			{
				// Horizontal bars use the remaining width and one ninth of it as height, for
				// example 760/9=84 by integer division. Vertical bars get a fixed 100 by 300.
				int width=DESIRED_REPORT_WIDTH-currentMargin;
				int heigth=width/9;
				((HTMLBarChartNode)result).setBounds(width, heigth);
			}
			else
			{
				((HTMLBarChartNode)result).setBounds(100, 300);
			}
		}
		// Applies the orientation and shadows to the chart, and supplies no title.
		result.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>()
		{
			@Override
			public void init(SingleBarValueChart chart, BarChartNode node)
			{
				chart.setType(horizontal?SingleBarValueChart.Type.HORIZONTAL:SingleBarValueChart.Type.VERTICAL);
				chart.enableShadows(true);
			}

			@Override
			public String getChartTitle()
			{
				return null;
			}
		});
		result.setAltTag(barChart.getAltTag());
		AccSingleBarDataSet dataset=new AccSingleBarDataSet();
		dataset.setMaxValue(barChart.getMax());
		dataset.setInlinedText(null);
		// total is the running sum of the values. For values 10 and 20, the range markers span
		// 0..10 and 10..30, and the value markers sit at 10 and 30.
		long total=0;
		long[] values=barChart.getValues();
		String[] labels=barChart.getDescriptionLabels();
		String[] ranges=barChart.getRangeLabels();
		for(int i=0;i<values.length;i++)
		{
			dataset.addValue(values[i], labels[i]);
			if(ranges[i]!=null)
			{
				dataset.setRangeMarker(total, total+values[i], ranges[i], Color.BLACK);
			}
			total+=values[i];
			if(labels[i]!=null)
			{
				dataset.setValueMarker(total, labels[i]);
			}
		}
		result.setData(dataset);
		return result;
	}

	private RendererNode getTableNode(final DescriptionViewer viewer, Table table)
	{
		GcReportNode[][] gcContent=table.getContent();
		int rows=gcContent.length;
		// The column count comes from the first row. An empty table falls back to the number of
		// relative widths.
		int columns=rows>0?gcContent[0].length:table.getRelativeWidths().length;
		RendererNode[][] content=new RendererNode[rows][columns];
		for(int row=0;row<rows;row++)
		{
			content[row]=new RendererNode[columns];
			for(int col=0;col<columns;col++)
			{
				content[row][col]=getRendererNodeImpl(viewer, gcContent[row][col]);
			}
		}
		TableStyle style=new TableStyle();
		style.setContentCellPadding(3, 15, 3, 15);
		style.setHeaderCellPadding(4, 15, 4, 15);
		int[] colAlignment=table.getColAlignment();
		int[] headerAlignment=table.getHeaderAlignment();
		for(int i=0;i<columns;i++)
		{
			int alignment=colAlignment[i];
			// -1 maps to LEFT, 0 to CENTER and any other value to RIGHT. The header alignment uses
			// the same mapping.
			Align align=alignment==-1?Align.LEFT:(alignment==0?Align.CENTER:Align.RIGHT);
			style.setColumnAlignment(i, align);
			alignment=headerAlignment[i];
			align=alignment==-1?Align.LEFT:(alignment==0?Align.CENTER:Align.RIGHT);
			style.setHeaderColumnAlignment(i, align);
		}
		return viewer.newTable(table.getHeadings(), table.getRelativeWidths(), table.isShowBorder(), table.isShowGrid(), table.getAlignment(), content, style);
	}

	private RendererNode[] getChildren(final DescriptionViewer viewer, MultiChildNode node)
	{
		GcReportNode[] children=node.getChildren();
		RendererNode[] resultChildren=new RendererNode[children.length];
		for(int i=0;i<children.length;i++)
		{
			resultChildren[i]=getRendererNodeImpl(viewer, children[i]);
		}
		return resultChildren;
	}

	/**
	 * Maps an icon path plus alt text to an image node, so repeated severities reuse one node
	 * within a render.
	 */
	private HashMap<String, RendererNode> imageNodeCache=new HashMap<String, RendererNode>();

	private RendererNode getIconNode(final DescriptionViewer viewer, Icon node)
	{
		String iconKey=null;
		String altText=null;
		// A severity outside these cases leaves iconKey null.
		switch(node.getSeverity())
		{
			case GREEN:
				iconKey="profiling/severity_info.png";
				break;
			case RED:
				iconKey="profiling/severity_error.png";
				break;
			case YELLOW:
				iconKey="profiling/severity_warning.png";
				break;
			case NOTHING:
				iconKey="profiling/severity_ok.png";
				break;
			default:
				break;
		}
		//cache icon nodes
		String key=iconKey+"|"+altText;
		RendererNode imageNode=imageNodeCache.get(key);
		if(imageNode==null)
		{
			imageNode=viewer.newImageNode(ImageRepository.getImageURI(iconKey), altText);
			imageNodeCache.put(key, imageNode);
		}
		return imageNode;
	}

	private RendererNode getPercentageBar(final DescriptionViewer viewer, PercentageBar node)
	{
		PercentageBarNode bar=viewer.newPercentageBarNode();
		bar.setPercentage(node.getPercentage(), 0.0, 0.0);
		int rgb=node.getColor();
		// Each channel is scaled to 2/3 for the border colour. For example 0xFF9933 gives 170, 102
		// and 34, which is 0xAA6622.
		int red=(rgb>>16)&0xff;
		red=2*red/3;
		int green=(rgb>>8)&0xff;
		green=2*green/3;
		int blue=rgb&0xff;
		blue=2*blue/3;
		int borderColor=rgb=(red<<16)|(green<<8)|blue;
		if(node instanceof LegendBox)
		{
			// A LegendBox is the same percentage bar, shown in icon form.
			bar.setDisplayFormatHint(DisplayFormatHint.ICON);
		}
		// The fill uses the node's original colour and the border uses the darker colour.
		return viewer.newColorNode(node.getColor(), -1, -1, borderColor, -1, -1, -1, bar);
	}
}
