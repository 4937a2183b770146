package com.quadefen.configcenter.actionListener;

public class OpenFileAction extends AbstractActionListener {
}
