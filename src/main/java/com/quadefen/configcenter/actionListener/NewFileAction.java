package com.quadefen.configcenter.actionListener;

public class NewFileAction extends AbstractActionListener {
}
