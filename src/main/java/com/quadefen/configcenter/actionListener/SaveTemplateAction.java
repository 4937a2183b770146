package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.InputTempName;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the script as a template in templateMenu.xml, named through InputTempName: a new name, or
 * the open template's own name when the editor holds a template. The Template menu is built again
 * so that it shows the template.
 */
public class SaveTemplateAction extends AbstractActionListener {
	String templateXml = "resource/templateMenu.xml";

	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		try {
			Document doc = LoadXMLUtil.getTemplateXml();
			Element template = findTemplate(doc, templateName);
			InputTempName dialog;
			if (isTemplate && template != null) {
				dialog = new InputTempName(shell, new String[] { templateName, template.valueOf("@description") });
			} else {
				dialog = new InputTempName(shell);
			}
			Object result = dialog.open();
			if (result == null) {
				return;
			}
			// "name&description"
			String name = result.toString().substring(0, result.toString().indexOf("&"));
			String desc = result.toString().substring(result.toString().indexOf("&") + 1);
			template = findTemplate(doc, name);
			if (template == null) {
				template = doc.getRootElement().addElement("template");
				template.addAttribute("name", name);
				template.addAttribute("isMacro", "false");
			}
			template.addAttribute("description", desc);
			// line breaks are kept as '&'
			String script = sourceViewer.getTextWidget().getText();
			template.setText(script.replaceAll("\r\n", "&").replaceAll("\n", "&").replaceAll("\r", "&"));
			LoadXMLUtil.saveTemplateXML(templateXml, doc);

			isTemplate = true;
			hasChanged = false;
			isNew = false;
			filename = null;
			templateName = template.valueOf("@name");
			shell.setText(I18N.getMessageByKeyword("shellText") + " -- " + templateName);
			CommonUtil.shelltext = shell.getText();
			shell.setMenuBar(CreateContents.createMenu(shell));
			InputTextAction.setEnableToMenuAndTools(sourceViewer.getTextWidget());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	// the template of that name, the case aside, as InputTempName compares them
	private Element findTemplate(Document doc, String name) {
		if (name == null) {
			return null;
		}
		List<?> list = doc.selectNodes("/root/template");
		for (int i = 0; i < list.size(); i++) {
			Element node = (Element) list.get(i);
			if (node.valueOf("@name").equalsIgnoreCase(name)) {
				return node;
			}
		}
		return null;
	}
}
