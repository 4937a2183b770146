package com.quadefen.configcenter.actionListener;

public class SaveTemplateAction extends AbstractActionListener {
}
